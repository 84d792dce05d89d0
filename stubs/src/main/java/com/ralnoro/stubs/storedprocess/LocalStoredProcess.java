/*
 * Stand-in for the stored process service's service object: a stored process of the metadata stand-in
 * (its code is the definition's SourceCode attribute) run on the connection's local compute workspace
 * after a %let of each parameter. The run is synchronous; its status is completed (3) when SYSCC is 0,
 * failed (4) otherwise; output parameters are the session's macro variables.
 */
package com.ralnoro.stubs.storedprocess;

import com.ralnoro.datatypes.TextType;
import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.IWorkspaceHelper;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.prompts.PromptValueNotFoundException;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.publish.ResultPackageInterface;
import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.services.storedprocess.ExecutionException;
import com.ralnoro.services.storedprocess.OutputParameterInterface;
import com.ralnoro.services.storedprocess.StoredProcess2Interface;
import com.ralnoro.services.util.Names;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs stored-process code synchronously on the workspace behind a connection. execute turns each
 * parameter, kept in the order it was set, into %let lines through the text prompt type, with a
 * String array passed as a list. It appends the code split on any line ending and submits
 * everything in one call, turning a GenericError into an ExecutionException. The returned
 * Execution then reads status, errors and output parameters from that workspace's macro variables,
 * where a SYSCC of "0" means completed and anything else, including an unreadable SYSCC, means
 * failed.
 */
public class LocalStoredProcess implements StoredProcess2Interface
{
    private final String name;
    private final String code;
    private final int serverType;
    private final List<String> outputNames;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    public LocalStoredProcess(String name, String code, int serverType, List<String> outputNames)
    {
        this.name = name;
        this.code = code == null ? "" : code;
        this.serverType = serverType;
        this.outputNames = outputNames;
    }

    public void setParameterValue(String parameter, Object value)
    {
        Names.validateSASVariableName(parameter, true);
        parameters.put(parameter, value);
    }

    public void setParameterValues(PromptValuesInterface promptValues)
    {
        for (PromptDefinitionInterface definition : promptValues.getPromptGroup().getPromptDefinitions())
        {
            try
            {
                parameters.put(definition.getName(), promptValues.getPromptValue(definition));
            }
            catch (PromptValueNotFoundException e)
            {
                // a prompt without a value sets no macro variable
            }
        }
    }

    public PromptValuesInterface getPromptValues()
    {
        return null;
    }

    public List<OutputParameterInterface> getOutputParameters()
    {
        List<OutputParameterInterface> outputs = new ArrayList<OutputParameterInterface>();
        for (String output : outputNames)
        {
            outputs.add(new Output(output, null));
        }
        return outputs;
    }

    public int getServerType()
    {
        return serverType;
    }

    public boolean isPackageCapable()
    {
        return false;
    }

    public Execution2Interface execute(boolean async, Object streams, boolean resultPackage, ConnectionInterface connection)
        throws ExecutionException
    {
        IWorkspace workspace = IWorkspaceHelper.narrow(connection.getObject());
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, Object> parameter : parameters.entrySet())
        {
            Object value = parameter.getValue();
            TextDefinition definition = new TextDefinition(parameter.getKey());
            definition.setMaximumValueCount(Integer.MAX_VALUE);
            Object values = value instanceof String[] ? Arrays.asList((String[]) value) : value;
            for (Map.Entry<String, String> macro : TextType.INSTANCE.getMacroVariableValues(definition, values, Locale.ENGLISH).entrySet())
            {
                lines.add("%let " + macro.getKey() + "=" + macro.getValue() + ";");
            }
        }
        lines.addAll(Arrays.asList(code.split("\r\n|\r|\n")));
        try
        {
            workspace.LanguageService().SubmitLines(lines.toArray(new String[0]));
            return new Execution(workspace);
        }
        catch (GenericError e)
        {
            throw new ExecutionException("Unable to run stored process " + name, e);
        }
    }

    public void destroy()
    {
        parameters.clear();
    }

    /** A finished run on a workspace. */
    private final class Execution implements Execution2Interface
    {
        private final IWorkspace workspace;

        Execution(IWorkspace workspace)
        {
            this.workspace = workspace;
        }

        public void waitForCompletion()
        {
            // the run is synchronous
        }

        private String macro(String macroName)
        {
            try
            {
                return workspace.DataService().GetMacroVariable(macroName);
            }
            catch (GenericError e)
            {
                return null;
            }
        }

        public int getStatus()
        {
            return "0".equals(macro("SYSCC")) ? STATUS_COMPLETED : STATUS_FAILED;
        }

        public ExecutionException[] getExceptions()
        {
            return STATUS_COMPLETED == getStatus() ? new ExecutionException[0]
                : new ExecutionException[] {new ExecutionException("Stored process " + name + " ended with SYSCC="
                    + macro("SYSCC") + ": " + macro("SYSERRORTEXT"))};
        }

        public OutputParameterInterface getOutputParameter(String outputName)
        {
            String value = macro(outputName);
            return value == null ? null : new Output(outputName, value);
        }

        public ResultPackageInterface getResultPackage()
        {
            return null;
        }

        public void abort()
        {
            try
            {
                workspace.LanguageService().Cancel();
            }
            catch (GenericError e)
            {
                // nothing runs any more
            }
        }

        public void destroy()
        {
            // the connection closes the session
        }

        private ILanguageService language()
        {
            return workspace.LanguageService();
        }

        public String[] flushLogLines(int numLines, int[] lineTypes)
        {
            try
            {
                return language().FlushLogLines(numLines, lineTypes);
            }
            catch (GenericError e)
            {
                return new String[0];
            }
        }

        public String[] flushListLines(int numLines)
        {
            try
            {
                return language().FlushListLines(numLines);
            }
            catch (GenericError e)
            {
                return new String[0];
            }
        }
    }

    /** An output parameter and its value. */
    private static final class Output implements OutputParameterInterface
    {
        private final String outputName;
        private final String value;

        Output(String outputName, String value)
        {
            this.outputName = outputName;
            this.value = value;
        }

        public String getName()
        {
            return outputName;
        }

        public String getStringValue()
        {
            return value;
        }
    }
}
