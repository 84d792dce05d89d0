package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.util.XMLUtil;
import com.ralnoro.stubs.Settings;
import com.ralnoro.svcs.metadata.mgmt.client.LocalMetadataRepositoryService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the metadata server's CORBA object: an in-process object over the metadata
 * stand-in {@link MdRepository}, connected as one user of one user class.
 */
public class LocalOmr extends LocalObject implements IOMI, IServer, ISecurity_1_1, ISecurityAdmin
{
    private static final long serialVersionUID = 1L;

    /** The model version the server reports. */
    public static final String MODEL_VERSION = "19";

    private final String m_user;
    private final String m_userClass;
    private final List<String[]> m_authorizations = new ArrayList<String[]>();

    public LocalOmr(String user, String userClass)
    {
        m_user = user;
        m_userClass = userClass;
    }

    public org.omg.CORBA.Object _duplicate()
    {
        return this;
    }

    /**
     * Does nothing in this stub, whereas releasing the CORBA object reference of a remote server
     * frees that reference.
     */
    public void _release()
    {
    }

    public void Status(String inMetadata, StringHolder outMetadata, String options) throws GenericError
    {
        String in = inMetadata.trim();
        // The model version is always the fixed MODEL_VERSION here, not the version reported by a
        // running metadata server.
        if (in.startsWith("<ModelVersion"))
            outMetadata.value = "<ModelVersion>" + MODEL_VERSION + "</ModelVersion>";
        else if (in.startsWith("<OMA"))
            outMetadata.value = "<OMA SERVERSTARTPATH=\"" + serverStartPath() + "\"/>";
        else if (in.startsWith("<ReposId"))
        {
            String path = attribute(in, "Path");
            String found = "";
            for (Map.Entry<String, String[]> e : MdRepository.getInstance().getRepositories().entrySet())
                if (path != null && path.length() > 0 && samePath(path, e.getValue()[2]))
                    found = "A0000001." + e.getKey();
            if (found.length() == 0 && path != null && path.length() > 0)
                found = descriptionId(file(path));
            outMetadata.value = "<ReposId Path=\"" + path + "\" ReposId=\"" + found + "\" Exists=\""
                + (path != null && file(path).isDirectory() ? "Yes" : "No") + "\"/>";
        }
        else
            throw new GenericError("Unknown status request: " + inMetadata);
    }

    private static String serverStartPath()
    {
        String dir = Settings.get("data.dir", System.getProperty("java.io.tmpdir"));
        return new File(dir, "metadata").getAbsolutePath();
    }

    /** Returns the directory of a repository path; a relative path is under the start path. */
    private static File file(String path)
    {
        return (new File(path).isAbsolute() ? new File(path) : new File(serverStartPath(), path)).getAbsoluteFile();
    }

    /** Returns the id in the repository description of a directory, or "" when it holds none. */
    private static String descriptionId(File dir)
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, LocalMetadataRepositoryService.DESCRIPTION_FILE)))
        {
            p.load(in);
        }
        catch (IOException e)
        {
            return "";
        }
        return p.getProperty("id", "");
    }

    private static boolean samePath(String a, String b)
    {
        return file(a).equals(file(b));
    }

    private static String attribute(String xml, String name)
    {
        Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml);
        return m.find() ? XMLUtil.unescape(m.group(1)) : null;
    }

    public void GetInfo(String infoType, String options, String[][] inParms, VariableArray2dOfStringHolder outInfo)
        throws GenericError
    {
        if (!"GetIdentityInfo".equals(infoType))
            throw new GenericError("Unknown information type: " + infoType);
        outInfo.value = new String[][] {
            {"UserClass", m_userClass},
            {"Name", m_user},
            {"Type", "Person"},
            {"UnrestrictedSource", m_userClass.indexOf("Unrestricted") >= 0 ? "ConfigFile" : ""}};
    }

    public void GetAuthorizations(String type, String identity, String resource, String permissions,
        VariableArray2dOfStringHolder authorizations) throws GenericError
    {
        if (!"getCountNoSecurity".equals(type))
            throw new GenericError("Unknown authorization request: " + type);
        Matcher m = Pattern.compile("@Id='([^']*)'").matcher(resource);
        String id = m.find() ? m.group(1) : "";
        int count = MdRepository.getInstance().countAssociation(id, permissions);
        authorizations.value = new String[][] {{permissions, String.valueOf(count)}};
    }

    public void SetAuthorizationsOnObj(String context, String resource, int flags, String[][] authorizations)
        throws GenericError
    {
        // In this stub the rows are only kept in this object's memory, each prefixed with the
        // resource, and context and flags are ignored. The metadata server instead stores the
        // access controls on the object itself.
        synchronized (m_authorizations)
        {
            for (String[] row : authorizations)
            {
                String[] entry = new String[row.length + 1];
                entry[0] = resource;
                System.arraycopy(row, 0, entry, 1, row.length);
                m_authorizations.add(entry);
            }
        }
    }

    /** Returns the access-control entries set so far: {resource, identity type, identity name,
     *  grant, permission, condition}. */
    public List<String[]> getAuthorizations()
    {
        synchronized (m_authorizations)
        {
            return new ArrayList<String[]>(m_authorizations);
        }
    }

    /** Removes the access-control entries of an identity on a resource. */
    public void removeAuthorizations(String resource, String identityName)
    {
        synchronized (m_authorizations)
        {
            for (java.util.Iterator<String[]> it = m_authorizations.iterator(); it.hasNext();)
            {
                String[] entry = it.next();
                if (entry[0].equals(resource) && entry.length > 2 && entry[2].equals(identityName))
                    it.remove();
            }
        }
    }

    public String getUser()
    {
        return m_user;
    }

    public String getUserClass()
    {
        return m_userClass;
    }
}
