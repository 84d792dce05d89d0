/*
 * Stand-in for the publishing framework (services.publish): the result package of a run on the
 * compute server is the archive file it wrote (a server path, under the compute server's root
 * directory, see com.ralnoro.stubs.compute.ComputeServer).
 */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.requester.RequesterTransportInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.stubs.compute.ComputeServer;

import java.io.File;

/**
 * Makes transports that fetch result packages.
 */
public class TransportFactory {

    /**
     * Returns a transport for the archive at the server path.
     */
    public RequesterTransportInterface getRequesterTransport(Object workspace, final String archivePath,
                                                             String[][] properties, SessionContextInterface session)
        throws TransportException {
        return new RequesterTransportInterface() {
            public ResultPackageInterface getResultPackage() throws TransportException {
                final File file = ComputeServer.localFile(archivePath);
                if (!file.isFile()) {
                    return null;
                }
                return new ResultPackageInterface() {
                    public File getFile() {
                        return file;
                    }

                    public void close() {
                        // The archive stays where the run wrote it.
                    }
                };
            }
        };
    }
}
