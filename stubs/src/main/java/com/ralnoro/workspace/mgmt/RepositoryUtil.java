package com.ralnoro.workspace.mgmt;

import com.ralnoro.iom.SASIOMDefs.VariableArray2dOfStringHolder;
import com.ralnoro.meta.SASOMI.ISecurityAdmin;
import com.ralnoro.meta.SASOMI.ISecurityAdminHelper;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.LocalOmr;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.Repository;

import java.util.List;

import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the console's repository set-up helpers over the metadata stand-in: who the
 * connected user is, whether he may manage repositories, and the initialisation of a project
 * repository (its access control template, the administrators' rights, its update record).
 */
public final class RepositoryUtil
{
    /** Name of the access control template a repository gets. */
    public static final String REPOSITORY_ACT = "Default ACT";

    private RepositoryUtil()
    {
    }

    /** The connected identity, as the metadata server reports it. */
    public static class ConnectedIdentityInfo
    {
        public String m_UserClass = "";
        public String m_UnrestrictedSource;
        public String m_Name = "";
        public String m_Type = "";

        public ConnectedIdentityInfo(MdFactory factory) throws Exception
        {
            ISecurity_1_1 security = factory.getConnection().MakeISecurityConnection(factory.getConnection().getCMRHandle());
            VariableArray2dOfStringHolder info = new VariableArray2dOfStringHolder();
            security.GetInfo("GetIdentityInfo", "", new String[0][], info);
            for (String[] row : info.value)
            {
                if (row[0].equalsIgnoreCase("UserClass"))
                    m_UserClass = row[1];
                else if (row[0].equalsIgnoreCase("UnrestrictedSource"))
                    m_UnrestrictedSource = row[1].length() == 0 ? null : row[1];
                else if (row[0].equalsIgnoreCase("Name"))
                    m_Name = row[1];
                else if (row[0].equalsIgnoreCase("Type"))
                    m_Type = row[1];
            }
        }
    }

    /** True when the connected user is unrestricted or an administrator. */
    public static boolean isConnectedUserAuthorizedforRepositoryAction(MdFactory factory) throws Exception
    {
        String userClass = new ConnectedIdentityInfo(factory).m_UserClass;
        return userClass.indexOf("Unrestricted") >= 0 || userClass.indexOf("Administrator") >= 0;
    }

    /** Returns true, or throws when the connected user may not use the repository services. */
    public static boolean isConnectedUserAuthorizedOnBIPService(MdFactory factory) throws Exception
    {
        ConnectedIdentityInfo info = new ConnectedIdentityInfo(factory);
        if (info.m_UserClass.indexOf("Unrestricted") < 0 && info.m_UserClass.indexOf("Administrator") < 0
            && info.m_UserClass.indexOf("Operator") < 0)
            throw new Exception("The user " + info.m_Name + " may not manage repositories.");
        return true;
    }

    /** Creates the repository's access control template, unless it has one. */
    public static void createRepositoryACTs(MdFactory factory, Repository repos) throws Exception
    {
        String repos8 = MdRepository.shortId(repos.getFQID());
        List found = factory.getOMIUtil().getMetadataObjectsSubset(factory.createObjectStore(), repos.getFQID(),
            "AccessControlTemplate", 0, "<XMLSELECT search=\"*[@Name='" + REPOSITORY_ACT + "']\"/>");
        if (!found.isEmpty())
            return;
        MdObjectStore store = factory.createObjectStore();
        Root act = (Root) factory.createComplexMetadataObject(store, null, REPOSITORY_ACT, "AccessControlTemplate", repos8);
        act.setDesc("Access control template of repository " + repos.getName());
        act.updateMetadataAll();
    }

    /** Grants the administrators every right through the repository's template. */
    public static void applyAdminACT(MdFactory factory, Repository repos) throws Exception
    {
        ISecurityAdmin admin = ISecurityAdminHelper.narrow(factory.getConnection().getCMRHandle());
        String resource = "OMSOBJ:AccessControlTemplate/" + repos.getFQID();
        admin.SetAuthorizationsOnObj("", resource, 0, new String[][] {
            {"IdentityGroup", "SASAdministrators", "G", "ReadMetadata", ""},
            {"IdentityGroup", "SASAdministrators", "G", "WriteMetadata", ""},
            {"IdentityGroup", "SASAdministrators", "G", "Administer", ""}});
    }

    /** Returns the release the server's model version stands for. */
    public static String getUpgradeReleaseBasedonServerVersion(MdFactory factory, String reposId) throws Exception
    {
        StringHolder out = new StringHolder();
        factory.getConnection().MakeIServerConnection(factory.getConnection().getCMRHandle()).Status("<ModelVersion/>", out, "");
        return out.value.replaceAll("<[^>]*>", "").trim();
    }

    /** Returns the fix pack of the server; the stand-in has none. */
    public static String getUpgradeFixpackBasedonServerVersion(MdFactory factory, String reposId) throws Exception
    {
        return "0";
    }

    /** Records in the repository the release and fix pack it was set up for. */
    public static void createUpdateRecord(MdFactory factory, Repository repos, String release, String fixpack)
        throws Exception
    {
        MdObjectStore store = factory.createObjectStore();
        TextStore record = (TextStore) factory.createComplexMetadataObject(store, null, "UpdateRecord", "TextStore",
            MdRepository.shortId(repos.getFQID()));
        record.setStoredText("release=" + release + ";fixpack=" + fixpack);
        record.updateMetadataAll();
    }

    /** Removes the connected user's own entries from the repository's template. */
    public static void removeConnectedIdentityFromRepositoryACT(MdFactory factory, String reposId) throws Exception
    {
        if (factory.getConnection().getCMRHandle() instanceof LocalOmr)
        {
            LocalOmr omr = (LocalOmr) factory.getConnection().getCMRHandle();
            omr.removeAuthorizations("OMSOBJ:AccessControlTemplate/" + reposId, omr.getUser());
        }
    }
}
