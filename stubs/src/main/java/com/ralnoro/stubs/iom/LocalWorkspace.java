/*
 * Stand-in for a workspace of the compute server: the IOM workspace, language and data services
 * over one session of the local compute engine (com.ralnoro.stubs.compute).
 */
package com.ralnoro.stubs.iom;

import com.ralnoro.iom.SAS.IDataService;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.stubs.compute.ComputeServer;
import com.ralnoro.stubs.compute.ComputeSession;

import java.util.Arrays;
import java.util.List;

/**
 * A workspace that runs code on a session of the local compute engine.
 */
public class LocalWorkspace implements IWorkspace, ILanguageService, IDataService {

    private final ComputeSession _session;

    /**
     * Opens a new session for the user.
     */
    public LocalWorkspace(String user) {
        _session = ComputeServer.newSession(user);
    }

    public ILanguageService LanguageService() {
        return this;
    }

    public IDataService DataService() {
        return this;
    }

    public void SubmitLines(String[] lines) throws GenericError {
        _session.submit(Arrays.asList(lines));
    }

    public void Cancel() throws GenericError {
        _session.cancel();
    }

    public String[] FlushLogLines(int numLines, int[] lineTypes) throws GenericError {
        List<ComputeSession.Line> lines = _session.flushLog(numLines);
        String[] texts = new String[lines.size()];
        for (int i = 0; i < texts.length; i++) {
            ComputeSession.Line line = lines.get(i);
            texts[i] = line.getText();
            if (null != lineTypes && i < lineTypes.length) {
                lineTypes[i] = lineType(line.getType());
            }
        }
        return texts;
    }

    public String[] FlushListLines(int numLines) throws GenericError {
        List<ComputeSession.Line> lines = _session.flushListing(numLines);
        String[] texts = new String[lines.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = lines.get(i).getText();
        }
        return texts;
    }

    public String GetMacroVariable(String name) throws GenericError {
        return _session.getMacroVariable(name);
    }

    /** Ends the session. */
    public void close() {
        _session.close();
    }

    private static int lineType(ComputeSession.LineType type) {
        switch (type) {
            case SOURCE:
                return LINE_TYPE_SOURCE;
            case NOTE:
                return LINE_TYPE_NOTE;
            case WARNING:
                return LINE_TYPE_WARNING;
            case ERROR:
                return LINE_TYPE_ERROR;
            default:
                return LINE_TYPE_NORMAL;
        }
    }
}
