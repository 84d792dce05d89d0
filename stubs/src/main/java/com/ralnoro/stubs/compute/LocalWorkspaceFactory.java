/*
 * Stand-in for the compute server's workspace client (svcs.workspace.client with its result-set and
 * streaming services): each workspace is one ComputeSession of the local compute engine, whatever the
 * logical server name; files are those of the engine's local directory.
 */
package com.ralnoro.stubs.compute;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.UserException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import com.ralnoro.stubs.Settings;
import com.ralnoro.svcs.resultsetviewing.client.ResultSetViewingServiceExceptionHolder;
import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ColumnMetadataType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetMetadataType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.StreamingServiceExceptionHolder;
import com.ralnoro.svcs.streaming.client.TextStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.streaming.client.types.ReadLines;
import com.ralnoro.svcs.streaming.client.types.ReadLinesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.streaming.client.types.TextStreamOpenMode;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.IllegalArgumentExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.OptionErrorHolder;
import com.ralnoro.svcs.workspace.client.UtilitiesServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.BaseTypeEnum;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.CreateDatasetType;
import com.ralnoro.svcs.workspace.client.types.DatasetColumnType;
import com.ralnoro.svcs.workspace.client.types.DatasetList;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.DeleteFile;
import com.ralnoro.svcs.workspace.client.types.FileInfo;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.GetOutputVariables;
import com.ralnoro.svcs.workspace.client.types.GetOutputVariablesResponse;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.MakeDirectory;
import com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.svcs.workspace.client.types.OpenDatasetType;
import com.ralnoro.svcs.workspace.client.types.OptionType;
import com.ralnoro.svcs.workspace.client.types.RenameFile;
import com.ralnoro.svcs.workspace.client.types.RowOfStringsType;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.SubmitLinesType;
import com.ralnoro.svcs.workspace.client.types.TypeCategoriesType;
import com.ralnoro.svcs.workspace.common.DataServiceUtil;

/**
 * Hands each caller a Workspace built on a new ComputeSession, opened for the thread's signed-in
 * user or for the compute.user setting, and creates that user's home directory locally. Every
 * service a Workspace returns shares its session, so libraries assigned through the data service
 * are the ones that queries and datasets later reach. The log summary only counts error and
 * warning lines added since the last submitLines call on the same language service, or the whole
 * log if nothing was submitted. Datasets are read into memory once and paged in views of viewSize
 * rows. Paths map to local files through ComputeServer, and SQL or I/O failures come back as the
 * matching exception holders.
 */
public class LocalWorkspaceFactory implements WorkspaceFactoryServiceInterface
{
    /**
     * A session for the signed-in user of the calling thread (SYSUSERID, user root directory /home/<user>),
     * or for the setting compute.user when nobody is signed in.
     */
    public WorkspaceServiceInterface newWorkspaceByLogicalName(String logicalServerName)
    {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String user = authentication != null && authentication.getName() != null ? authentication.getName()
            : Settings.get("compute.user", "sasdemo");
        return new Workspace(ComputeServer.newSession(user), "/home/" + user);
    }

    static GeneralServiceExceptionHolder fault(Exception e)
    {
        return new GeneralServiceExceptionHolder(e.getMessage(), e);
    }

    /** One workspace: a session of the engine. */
    static class Workspace implements WorkspaceServiceInterface
    {
        final ComputeSession session;
        final String userRoot;

        Workspace(ComputeSession session, String userRoot)
        {
            this.session = session;
            this.userRoot = userRoot;
            ComputeServer.localFile(userRoot).mkdirs();
        }

        public DataServiceInterface getDataService(String options)
        {
            return new DataService(session);
        }

        public FileServiceInterface getFileService()
        {
            return new FileService(userRoot);
        }

        public LanguageServiceInterface getLanguageService(String options)
        {
            return new LanguageService(session);
        }

        public UtilitiesServiceInterface getUtilitiesService()
        {
            return new UtilitiesServiceInterface()
            {
                public OptionType getOption(String name)
                {
                    String value = session.getOption(name);
                    if (value == null)
                        throw new OptionErrorHolder("Option " + name + " is not known.");
                    return new OptionType(name.toUpperCase(), value);
                }
            };
        }

        public void destroy()
        {
            session.close();
        }
    }

    static class LanguageService implements LanguageServiceInterface
    {
        private final ComputeSession session;
        private int logStart;

        LanguageService(ComputeSession session)
        {
            this.session = session;
        }

        public void submitLines(SubmitLinesType submitLines)
        {
            logStart = session.getLog().size();
            session.submit(submitLines.getSourceLine());
        }

        /** Errors and warnings of the log of the last submission. */
        public SASLogSummary getSASLogSummary()
        {
            List<ComputeSession.Line> log = session.getLog();
            SASLogSummary summary = new SASLogSummary();
            summary.setSASErrors(new LogLineItemList());
            summary.setSASWarnings(new LogLineItemList());
            summary.setApplicationErrors(new LogLineItemList());
            summary.setApplicationMessages(new LogLineItemList());
            for (int i = logStart; i < log.size(); i++)
            {
                ComputeSession.Line line = log.get(i);
                LogLineItemList list = line.getType() == ComputeSession.LineType.ERROR ? summary.getSASErrors()
                    : line.getType() == ComputeSession.LineType.WARNING ? summary.getSASWarnings() : null;
                if (list != null)
                {
                    LogLineItem item = new LogLineItem();
                    item.setLine(line.getText());
                    item.setLineNumber(i + 1);
                    list.getItems().add(item);
                }
            }
            summary.setNumLogLines(log.size());
            summary.setNumListingLines(session.getListing().size());
            return summary;
        }

        public void destroy()
        {
        }
    }

    static class DataService implements DataServiceInterface
    {
        private final ComputeSession session;

        DataService(ComputeSession session)
        {
            this.session = session;
        }

        /** Assigns the library, or without a path gives the library already assigned (WORK, say). */
        public LibrefServiceInterface assignLibref(AssignLibrefType assign)
        {
            try
            {
                if (assign.getPath() == null)
                {
                    if (session.getLibrary(assign.getLibrefName()) == null)
                        throw new GeneralServiceExceptionHolder("Libref " + assign.getLibrefName() + " is not assigned.");
                    return new LibrefService(session, assign.getLibrefName());
                }
                session.assignLibrary(assign.getLibrefName(), assign.getPath());
                return new LibrefService(session, assign.getLibrefName());
            }
            catch (SQLException e)
            {
                throw fault(e);
            }
        }

        public void deassignLibref(DeassignLibrefType deassign)
        {
            session.deassignLibrary(deassign.getLibrefName());
        }

        /** The connection's property "librefs" ("libref 'directory' ...") assigns those libraries. */
        public DataConnectionServiceInterface createDataConnection(CreateDataConnection createDataConnection)
        {
            for (NameValuePair property : createDataConnection.getProperties())
            {
                if (!"librefs".equalsIgnoreCase(property.getName()) || property.getValue() == null)
                    continue;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)\\s+'([^']*)'").matcher(property.getValue());
                while (m.find())
                {
                    try
                    {
                        session.assignLibrary(m.group(1), m.group(2));
                    }
                    catch (SQLException e)
                    {
                        throw fault(e);
                    }
                }
            }
            return new DataConnectionService(session);
        }

        public GetOutputVariablesResponse getOutputVariables(GetOutputVariables request)
        {
            GetOutputVariablesResponse response = new GetOutputVariablesResponse();
            Set<String> names = new LinkedHashSet<String>();
            if (request.getOutputVariableNames() != null)
                names.addAll(request.getOutputVariableNames().getItem());
            Map<String, String> variables;
            try
            {
                variables = new DataServiceUtil(session::getMacroVariable)
                    .getOutputMacroVariables(names, request.getIncludeSASStandardVariables());
            }
            catch (UserException e)
            {
                throw new GeneralServiceExceptionHolder(e.getMessage(), e);
            }
            for (Map.Entry<String, String> variable : variables.entrySet())
            {
                RowOfStringsType row = new RowOfStringsType();
                row.getCells().add(variable.getKey().toUpperCase());
                row.getCells().add(variable.getValue());
                response.getValues().getRows().add(row);
            }
            return response;
        }

        public void destroy()
        {
        }
    }

    static class DataConnectionService implements DataConnectionServiceInterface
    {
        private final ComputeSession session;

        DataConnectionService(ComputeSession session)
        {
            this.session = session;
        }

        public DatasetServiceInterface executeQuery(String sql)
        {
            try
            {
                return new DatasetService(session, session.query(sql), null, null);
            }
            catch (SQLException e)
            {
                throw new ResultSetViewingServiceExceptionHolder(e.getMessage(), e);
            }
        }

        public int executeUpdate(String sql)
        {
            try
            {
                return session.update(sql);
            }
            catch (SQLException e)
            {
                throw new ResultSetViewingServiceExceptionHolder(e.getMessage(), e);
            }
        }

        public void destroy()
        {
        }
    }

    /** A result held in memory and read in views; rows appended go to the table it was opened on. */
    static class DatasetService implements DatasetServiceInterface
    {
        private final ComputeSession session;
        private final ComputeSession.Result result;
        private final String libref;
        private final String table;
        private int viewSize = 100;
        private int next;

        DatasetService(ComputeSession session, ComputeSession.Result result, String libref, String table)
        {
            this.session = session;
            this.result = result;
            this.libref = libref;
            this.table = table;
        }

        public ResultSetViewType viewNext()
        {
            ResultSetViewType view = new ResultSetViewType();
            int end = Math.min(result.getRows().size(), next + viewSize);
            for (int i = next; i < end; i++)
            {
                RowType row = new RowType();
                Object[] values = result.getRows().get(i);
                for (int c = 0; c < values.length; c++)
                {
                    CellType cell = new CellType();
                    cell.setColumnName(result.getColumns().get(c));
                    cell.setContent(values[c] == null ? (result.getNumeric().get(c) ? "." : "")
                        : ComputeSession.Result.format(values[c]));
                    if (values[c] == null)
                        cell.setMissing(Boolean.TRUE);
                    row.getRowData().getCells().add(cell);
                }
                view.getRows().add(row);
            }
            view.setAfterLast(next >= result.getRows().size());
            next = Math.max(end, next + 1);
            return view;
        }

        public boolean isAfterLast()
        {
            return next >= result.getRows().size();
        }

        public BigInteger getResultSetRowCount()
        {
            return BigInteger.valueOf(result.getRows().size());
        }

        public BigInteger getViewSize()
        {
            return BigInteger.valueOf(viewSize);
        }

        public void setViewSize(BigInteger viewSize)
        {
            this.viewSize = Math.max(1, viewSize.intValue());
        }

        public ResultSetMetadataType getResultSetMetadata()
        {
            ResultSetMetadataType metadata = new ResultSetMetadataType();
            for (int c = 0; c < result.getColumns().size(); c++)
            {
                ColumnMetadataType column = new ColumnMetadataType();
                column.setColumnName(result.getColumns().get(c));
                column.setNumeric(result.getNumeric().get(c));
                metadata.getColumns().add(column);
            }
            return metadata;
        }

        public void appendRow(RowDataType row)
        {
            if (table == null)
                throw new ResultSetViewingServiceExceptionHolder("The result set is read only.");
            StringBuilder sql = new StringBuilder("insert into " + libref + "." + table + " values (");
            List<Object> values = new ArrayList<Object>();
            for (CellType cell : row.getCells())
            {
                sql.append(values.isEmpty() ? "?" : ", ?");
                values.add(Boolean.TRUE.equals(cell.getMissing()) ? null : cell.getContent());
            }
            try (java.sql.PreparedStatement statement = session.getConnection()
                .prepareStatement(session.translate(sql.append(")").toString())))
            {
                for (int i = 0; i < values.size(); i++)
                    statement.setObject(i + 1, values.get(i));
                statement.executeUpdate();
                result.getRows().add(values.toArray());
            }
            catch (SQLException e)
            {
                throw new ResultSetViewingServiceExceptionHolder(e.getMessage(), e);
            }
        }

        public void close()
        {
        }

        public void destroy()
        {
        }
    }

    static class LibrefService implements LibrefServiceInterface
    {
        private final ComputeSession session;
        private final String libref;

        LibrefService(ComputeSession session, String libref)
        {
            this.session = session;
            this.libref = libref;
        }

        public DatasetList listDatasets()
        {
            try
            {
                DatasetList list = new DatasetList();
                list.getDatasetName().addAll(session.tables(libref));
                return list;
            }
            catch (SQLException e)
            {
                throw fault(e);
            }
        }

        public DatasetServiceInterface createDataset(CreateDatasetType create)
        {
            StringBuilder sql = new StringBuilder("create table " + libref + "." + create.getDatasetName() + " (");
            boolean first = true;
            for (DatasetColumnType column : create.getColumns())
            {
                sql.append(first ? "" : ", ").append('`').append(column.getName()).append("` ");
                sql.append(column.getColumnType() == BaseTypeEnum.BASE_TYPE_NUMERIC ? "double"
                    : "varchar(" + (column.getLength() == null ? 255 : Math.max(1, column.getLength().intValue())) + ")");
                first = false;
            }
            try
            {
                session.update(sql.append(")").toString());
                return open(create.getDatasetName());
            }
            catch (SQLException e)
            {
                throw fault(e);
            }
        }

        public DatasetServiceInterface openDataset(OpenDatasetType open)
        {
            try
            {
                return open(open.getDatasetName());
            }
            catch (SQLException e)
            {
                throw fault(e);
            }
        }

        private DatasetServiceInterface open(String dataset) throws SQLException
        {
            return new DatasetService(session, session.query("select * from " + libref + "." + dataset), libref, dataset);
        }

        public void destroy()
        {
        }
    }

    static class FileService implements FileServiceInterface
    {
        private final String userRoot;

        FileService(String userRoot)
        {
            this.userRoot = userRoot;
        }

        public FilerefServiceInterface assignFileref(AssignFileref assign)
        {
            return new FilerefService(ComputeServer.localFile(assign.getExternalFile()));
        }

        public void deleteFile(DeleteFile deleteFile)
        {
            File file = ComputeServer.localFile(deleteFile.getPath());
            if (!file.delete())
                throw new IllegalArgumentExceptionHolder("Cannot delete " + deleteFile.getPath());
        }

        public boolean doesFileExist(String path)
        {
            return ComputeServer.localFile(path).exists();
        }

        public ListFilesResponse listFilesInPath(FilesInPathType filesInPath)
        {
            return list(filesInPath.getPath());
        }

        public ListFilesResponse listFilesInUserRoot(FileOutputControlType control)
        {
            return list(userRoot);
        }

        private ListFilesResponse list(String path)
        {
            File dir = ComputeServer.localFile(path);
            if (!dir.isDirectory())
                throw new GeneralServiceExceptionHolder("Not a directory: " + path);
            ListFilesResponse response = new ListFilesResponse();
            response.setListedPath(ComputeServer.serverPath(dir));
            File[] files = dir.listFiles();
            if (files != null)
            {
                Arrays.sort(files);
                for (File file : files)
                {
                    SASFile entry = new SASFile();
                    entry.setFileName(file.getName());
                    entry.setTypeCategory(file.isDirectory() ? TypeCategoriesType.TYPE_CATEGORY_DIRECTORY
                        : TypeCategoriesType.TYPE_CATEGORY_FILE);
                    response.getFiles().add(entry);
                }
            }
            return response;
        }

        public MakeDirectoryResponse makeDirectory(MakeDirectory makeDirectory)
        {
            File dir = new File(ComputeServer.localFile(makeDirectory.getParentDirectory()), makeDirectory.getDirectoryName());
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new GeneralServiceExceptionHolder("Cannot make directory " + dir.getName());
            MakeDirectoryResponse response = new MakeDirectoryResponse();
            response.setFullPath(ComputeServer.serverPath(dir));
            return response;
        }

        public void renameFile(RenameFile renameFile)
        {
            if (!ComputeServer.localFile(renameFile.getOldPath()).renameTo(ComputeServer.localFile(renameFile.getNewPath())))
                throw new IllegalArgumentExceptionHolder("Cannot rename " + renameFile.getOldPath());
        }

        public void destroy()
        {
        }
    }

    static class FilerefService implements FilerefServiceInterface
    {
        private final File file;

        FilerefService(File file)
        {
            this.file = file;
        }

        public FileInfo getFileInfo()
        {
            if (!file.exists())
                throw new GeneralServiceExceptionHolder("Physical file does not exist, " + ComputeServer.serverPath(file));
            FileInfo info = new FileInfo();
            info.setFilesize(file.length());
            info.setPath(ComputeServer.serverPath(file));
            return info;
        }

        public BinaryStreamServiceInterface openBinaryStream(final StreamOpenModeType mode)
        {
            try
            {
                if (mode == StreamOpenModeType.WRITE)
                {
                    file.getParentFile().mkdirs();
                    final FileOutputStream out = new FileOutputStream(file);
                    return new BinaryStreamServiceInterface()
                    {
                        public ReadBytesResponse readBytes(ReadBytes readBytes)
                        {
                            throw new StreamingServiceExceptionHolder("The stream is open for writing.");
                        }

                        public void writeBytes(byte[] bytes)
                        {
                            try
                            {
                                out.write(bytes);
                            }
                            catch (IOException e)
                            {
                                throw new StreamingServiceExceptionHolder(e.getMessage(), e);
                            }
                        }

                        public void destroy()
                        {
                            try
                            {
                                out.close();
                            }
                            catch (IOException e)
                            {
                                throw new StreamingServiceExceptionHolder(e.getMessage(), e);
                            }
                        }
                    };
                }
                final FileInputStream in = new FileInputStream(file);
                return new BinaryStreamServiceInterface()
                {
                    public ReadBytesResponse readBytes(ReadBytes readBytes)
                    {
                        try
                        {
                            byte[] buffer = new byte[Math.max(0, readBytes.getRequestedLength())];
                            int n = buffer.length == 0 ? 0 : in.read(buffer);
                            ReadBytesResponse response = new ReadBytesResponse();
                            response.setBinaryData(n <= 0 ? new byte[0] : Arrays.copyOf(buffer, n));
                            return response;
                        }
                        catch (IOException e)
                        {
                            throw new StreamingServiceExceptionHolder(e.getMessage(), e);
                        }
                    }

                    public void writeBytes(byte[] bytes)
                    {
                        throw new StreamingServiceExceptionHolder("The stream is open for reading.");
                    }

                    public void destroy()
                    {
                        try
                        {
                            in.close();
                        }
                        catch (IOException e)
                        {
                            throw new StreamingServiceExceptionHolder(e.getMessage(), e);
                        }
                    }
                };
            }
            catch (IOException e)
            {
                throw fault(e);
            }
        }

        public TextStreamServiceInterface openTextStream(TextStreamOpenMode mode)
        {
            try
            {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8));
                return new TextStreamServiceInterface()
                {
                    public ReadLinesResponse readLines(ReadLines readLines)
                    {
                        try
                        {
                            ReadLinesResponse response = new ReadLinesResponse();
                            String line;
                            for (int i = 0; i < readLines.getNumLinesRequested() && (line = reader.readLine()) != null; i++)
                                response.getTextLines().getItem().add(line);
                            return response;
                        }
                        catch (IOException e)
                        {
                            throw new StreamingServiceExceptionHolder(e.getMessage(), e);
                        }
                    }

                    public void destroy()
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (IOException e)
                        {
                            throw new StreamingServiceExceptionHolder(e.getMessage(), e);
                        }
                    }
                };
            }
            catch (IOException e)
            {
                throw fault(e);
            }
        }

        public void destroy()
        {
        }
    }
}
