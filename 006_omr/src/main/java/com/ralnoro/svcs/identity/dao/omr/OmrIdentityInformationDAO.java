/*
 * Looks up users, groups and their memberships in an OMR metadata repository and returns them as
 * QueryResult objects. Lookups by id put the normalized id into the :name placeholder of an
 * XMLSelect string and ask the MetadataTemplate for a single browse object, which the user or
 * group mapper turns into a client object. The findAllUsers and findAllGroups methods use
 * searchBrowseMetadataAll, while findAllIdentities and the search methods build a Filter and send
 * it through browseSearch straight to the server. Membership calls fetch one browse object with an
 * association template and hand it to a new MembershipUtil. The setters must run before any
 * lookup, because setMetadataTemplate and setGroupMapper also configure the shared
 * OmrIdentityUtil.
 */
package com.ralnoro.svcs.identity.dao.omr;

import com.ralnoro.commons.expr.Expression;
import com.ralnoro.commons.restsupport.query.QueryResult;
import com.ralnoro.metadata.remote.XMLUtil;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.svcs.common.client.dao.omr.BrowseMetadataMapper;
import com.ralnoro.svcs.common.client.dao.omr.MetadataTemplate;
import com.ralnoro.svcs.identity.client.Group;
import com.ralnoro.svcs.identity.client.GroupMember;
import com.ralnoro.svcs.identity.client.GroupMembership;
import com.ralnoro.svcs.identity.client.Identity;
import com.ralnoro.svcs.identity.client.IdentityNotFoundException;
import com.ralnoro.svcs.identity.client.IdentityQueryOptions;
import com.ralnoro.svcs.identity.client.IdentityType;
import com.ralnoro.svcs.identity.client.MembershipOptions;
import com.ralnoro.svcs.identity.client.User;
import com.ralnoro.svcs.identity.dao.IdentityInformationDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.log4j.Logger;

/**
 * Holds no per-request state apart from the lazily built search field mapping lists, so one
 * instance serves every call once its setters have run.
 */
public class OmrIdentityInformationDAO implements IdentityInformationDAO {

	private static final Logger log = Logger.getLogger(OmrIdentityInformationDAO.class);

	// note the placement of a named parameter :name in these XMLSelect
	// strings. These will be replaced by the parameter value
	private static final String USER_XML_SELECT =
		"<XMLSelect search=\"*[@PublicType='User' and @Name=':name']\"/>";
	private static final String GROUP_XML_SELECT =
		"<XMLSelect search=\"*[@PublicType='UserGroup' and @Name=':name']\"/>";
	/**
	 * Flag value passed unchanged to the user and group lookups, the findAll searches and
	 * getGroupMemberships; getGroupMembers, findAllIdentities and the search methods pass their
	 * own literal values instead.
	 */
	private static final int OMR_FLAGS = -2080374396;

	private MetadataTemplate metadataTemplate;
	private UserMapper userMapper;
	private GroupMapper groupMapper;
	/**
	 * Being an inner class, this mapper reads groupMapper and userMapper when each result is
	 * mapped, so mappers set after construction are still the ones used.
	 */
	private BrowseMetadataMapper<Identity> identityBrowseMapper = new IdentityBrowseMapper();
	/**
	 * Gets its metadata template and group mapper from the setters below; getGroupMemberships asks
	 * it for the public and SASUsers groups.
	 */
	private OmrIdentityUtil identityUtil = new OmrIdentityUtil();
	/**
	 * Null until the first search of the matching kind; the getters below build each list once and
	 * keep it for later searches.
	 */
	private List<MetadataExpressionParser.FieldMapper> identitySearchFieldMappings;
	private List<MetadataExpressionParser.FieldMapper> userSearchFieldMappings;
	private List<MetadataExpressionParser.FieldMapper> groupSearchFieldMappings;


	/**
	 * The template is also handed to identityUtil, so this setter must run before
	 * getGroupMemberships, which depends on that helper.
	 */
	public void setMetadataTemplate(MetadataTemplate metadataTemplate) {
		this.metadataTemplate = metadataTemplate;
		identityUtil.setMetadataTemplate(metadataTemplate);
	}

	public void setGroupMapper(GroupMapper groupMapper) {
		this.groupMapper = groupMapper;
		identityUtil.setGroupMapper(groupMapper);
	}

	/**
	 * Unlike the group mapper, the user mapper is not passed to identityUtil; only this field and
	 * the identity mapper read it.
	 */
	public void setUserMapper(UserMapper userMapper) {
		this.userMapper = userMapper;
	}


	BrowseMetadataMapper<User> getUserBrowseMapper() {
		return userMapper;
	}

	BrowseMetadataMapper<Group> getGroupBrowseMapper() {
		return groupMapper;
	}

	BrowseMetadataMapper<Identity> getIdentityBrowseMapper() {
		return identityBrowseMapper;
	}

	/**
	 * Builds a new MembershipUtil on every call from the mappers set at that moment, so no
	 * membership state is carried between requests.
	 */
	MembershipUtil createMembershipUtil() {
		return new MembershipUtil(userMapper, groupMapper);
	}

	/**
	 * Fetches the group with its MemberIdentities association and lets MembershipUtil turn that
	 * association into GroupMember entries filtered by the options.
	 */
	@Override
	public QueryResult<GroupMember> getGroupMembers(String groupId,
			MembershipOptions options) throws IdentityNotFoundException {

		// escape the groupId for use in XMLSelect
		groupId = XMLUtil.normalize(groupId);

		// OMR flags for the member association
		int omrFlags = -2079850108;

		// create a group association template
		BrowseMetadataInterface groupBmi = metadataTemplate.searchSingleBrowseMetadataObject(
				replaceXMLSelect(GROUP_XML_SELECT, groupId),
				"<Templates><IdentityGroup><MemberIdentities/></IdentityGroup></Templates>",
				omrFlags);
		// A null browse object means no UserGroup has this Name, which callers see as
		// IdentityNotFoundException rather than an empty result.
		if (groupBmi == null)
			throw new IdentityNotFoundException("The group was not found", IdentityType.GROUP, groupId);

		MembershipUtil membershipUtil = createMembershipUtil();
		List<GroupMember> members = membershipUtil.getGroupMembers(groupBmi, options);

		// The total count is the size of the list just built, so it always equals the number of
		// members returned; no paging is applied here.
		return new QueryResult<GroupMember>(options, members, members.size());
	}

	public QueryResult<GroupMembership> getGroupMemberships(
			String identityId, IdentityType type,
			MembershipOptions options) throws IdentityNotFoundException {

		// escape the identityId for use in XMLSelect
		identityId = XMLUtil.normalize(identityId);

		// create a group association template
		BrowseMetadataInterface identityBrowse = null;
		// The template asks for the IdentityGroups association of both Person and IdentityGroup
		// objects, limited to UserGroup public types; only the XMLSelect string differs between
		// the user and group cases.
		switch (type) {
		case USER:
			// create a group association template
			identityBrowse = metadataTemplate.searchSingleBrowseMetadataObject(
					replaceXMLSelect(USER_XML_SELECT, identityId),
					"<Templates><Person><IdentityGroups search=\"@PublicType='UserGroup'\"/></Person><IdentityGroup><IdentityGroups search=\"@PublicType='UserGroup'\"></IdentityGroups></IdentityGroup></Templates>",
					OMR_FLAGS);
			break;
		case GROUP:
			// create a group association template
			identityBrowse = metadataTemplate.searchSingleBrowseMetadataObject(
					replaceXMLSelect(GROUP_XML_SELECT, identityId),
					"<Templates><Person><IdentityGroups search=\"@PublicType='UserGroup'\"/></Person><IdentityGroup><IdentityGroups search=\"@PublicType='UserGroup'\"></IdentityGroups></IdentityGroup></Templates>",
					OMR_FLAGS);
			break;
		// Any other type leaves identityBrowse null, so it ends in IdentityNotFoundException; a
		// null type fails earlier, since switching on a null enum throws NullPointerException.
		default:
			break;
		}
		if (identityBrowse == null)
			throw new IdentityNotFoundException("The identity was not found", type, identityId);

		// The public and SASUsers groups from identityUtil are passed alongside the browse object,
		// so identityUtil must already have its template and group mapper.
		MembershipUtil membershipUtil = createMembershipUtil();
		List<GroupMembership> memberships = membershipUtil.getMemberships(identityBrowse, options,
				identityUtil.getPublicGroup(), identityUtil.getSASUsersGroup());

		return new QueryResult<GroupMembership>(options, memberships, memberships.size());
	}

	/**
	 * The userid is matched only against the metadata object Name attribute.
	 */
	@Override
	public User findUser(String userid, boolean descriptorBased) {

		// escape the userid for use in XMLSelect
		userid = XMLUtil.normalize(userid);

		String template;
		// The descriptor template asks only for plain attributes; the full template also asks for
		// the contact, keyword, extension, login and external identity associations and each
		// Login's Domain, which makes the lookup heavier.
		if (descriptorBased) {
			template = "<Templates><Person Name=\"\" Desc=\"\" DisplayName=\"\" Title=\"\" PublicType=\"\" MetadataCreated=\"\" MetadataUpdated=\"\" /></Templates>";
		} else {
			template = "<Templates><Person Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><EmailAddresses/><PhoneNumbers/><Locations/><Keywords/><Extensions/><Logins/><ExternalIdentities/></Person><Login><Domain/></Login></Templates>";
		}
		// The match is exact on Name after normalizing, so an id such as "jdoe" makes the search
		// string read @Name='jdoe'.
		return metadataTemplate.searchSingleBrowseMetadataObject(
				replaceXMLSelect(USER_XML_SELECT, userid),
				template,
				OMR_FLAGS,
				userMapper);
	}

	/**
	 * The groupid is matched only against the metadata object Name attribute.
	 */
	@Override
	public Group findGroup(String groupid, boolean descriptorBased) {

		// escape the groupid for use in XMLSelect
		groupid = XMLUtil.normalize(groupid);

		String template;
		// Group templates match the user ones except that there is no Title attribute and no
		// e-mail, phone or location associations.
		if (descriptorBased) {
			template = "<Templates><IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\" /></Templates>";
		} else {
			template = "<Templates><IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><Keywords/><Extensions/><Logins/><ExternalIdentities/></IdentityGroup><Login><Domain/></Login></Templates>";
		}
		return metadataTemplate.searchSingleBrowseMetadataObject(
				replaceXMLSelect(GROUP_XML_SELECT, groupid),
				template,
				OMR_FLAGS,
				groupMapper);
	}

	/*
	 * Implementation note: the findAll methods use searchBrowseMetadataAll()
	 * instead of browseSearch().
	 */
	@Override
	public QueryResult<User> findAllUsers(IdentityQueryOptions options) {

		String template;
		if (options.isDescriptorBased()) {
			template = "<Templates><Person Name=\"\" Desc=\"\" DisplayName=\"\" Title=\"\" PublicType=\"\" MetadataCreated=\"\" MetadataUpdated=\"\" /></Templates>";
		} else {
			template = "<Templates><Person Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><EmailAddresses/><PhoneNumbers/><Locations/><Keywords/><Extensions/><Logins/><ExternalIdentities/></Person><Login><Domain/></Login></Templates>";
		}
		// The filter in the options is not used; every object with public type User is returned,
		// read as native type Person.
		List<User> users = metadataTemplate.searchBrowseMetadataAll("User", template, "Person", OMR_FLAGS, userMapper);

		// As in the other list methods, the total equals the number of mapped objects, so it also
		// counts any entries the mapper returned as null.
		QueryResult<User> result = new QueryResult<User>(options, users, users.size());
		return result;
	}

	@Override
	public QueryResult<Group> findAllGroups(IdentityQueryOptions options) {

		String template;
		if (options.isDescriptorBased()) {
			template = "<Templates><IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\" /></Templates>";
		} else {
			template = "<Templates><IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><Keywords/><Extensions/><Logins/><ExternalIdentities/></IdentityGroup><Login><Domain/></Login></Templates>";
		}
		// Same pattern as findAllUsers, with public type UserGroup read as native type
		// IdentityGroup.
		List<Group> groups = metadataTemplate.searchBrowseMetadataAll("UserGroup", template, "IdentityGroup", OMR_FLAGS, groupMapper);

		QueryResult<Group> result = new QueryResult<Group>(options, groups, groups.size());
		return result;
	}

	/**
	 * Enumerates all users and groups with a single explicit XMLSelect search;
	 * the filter in the options is ignored.
	 */
	@Override
	public QueryResult<Identity> findAllIdentities(IdentityQueryOptions options) {

		Filter filter = new Filter();
		// The search string is given under the "omi" key, replacing any parsed expression; asking
		// for type Identity lets both Person and IdentityGroup objects come back in one call.
		filter.setExplicitSearchString("omi","<XMLSelect search=\"*[@PublicType='User' or @PublicType='UserGroup']\"/>");
		filter.setType("Identity");
		filter.setOMRFlags(-2080374380);
		filter.setOMRTemplate("<Templates><Identity Name=\"\" DisplayName=\"\" Desc=\"\" PublicType=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"/></Templates>");

		// identityBrowseMapper picks the group or user mapper from each result's native type.
		List<Identity> identities = browseSearch(filter, identityBrowseMapper);

		QueryResult<Identity> result = new QueryResult<Identity>(options, identities, identities.size());
		return result;
	}

	@Override
	public QueryResult<Group> searchGroups(IdentityQueryOptions options) {

		MetadataExpressionParser parser = new MetadataExpressionParser();
		// Every parsed expression is and'ed with this component, so results are limited to
		// objects whose PublicType is UserGroup whatever filter the caller supplies.
		parser.setBaseFilterComponent(new FilterComponent("PublicType", 0, "UserGroup"));
		parser.addFieldMappings(getGroupSearchFieldMappings());

		// The descriptor-based value equals OMR_FLAGS, and the other value goes with the fuller
		// template chosen below, so the flags and template must stay paired.
		int flags = options.isDescriptorBased() ?
				-2080374396 :
				-2080374388;

		Expression expression = options.getFilter();
		// The field names in the caller's expression are turned into metadata attributes by the
		// group mappings, so only names found in those mappings can be searched.
		Filter filter = parser.parseExpression(expression);
		filter.setType("IdentityGroup");
		filter.setOMRFlags(flags);
		filter.setOMRTemplate(options.isDescriptorBased() ?
				"<Templates><IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\" /></Templates>" :
				"<Templates><IdentityGroup Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><Keywords/><Extensions/><Logins/><ExternalIdentities/></IdentityGroup><Login><Domain/></Login></Templates>");

		List<Group> groups = browseSearch(filter, groupMapper);

		QueryResult<Group> result = new QueryResult<Group>(options, groups, groups.size());
		return result;
	}

	@Override
	public QueryResult<User> searchUsers(IdentityQueryOptions options) {

		MetadataExpressionParser parser = new MetadataExpressionParser();
		// Restricts results to the User public type, as the group search does for UserGroup.
		parser.setBaseFilterComponent(new FilterComponent("PublicType", 0, "User"));
		parser.addFieldMappings(getUserSearchFieldMappings());

		int flags = options.isDescriptorBased() ?
				-2080374396 :
				-2080374388;

		Expression expression = options.getFilter();
		Filter filter = parser.parseExpression(expression);
		filter.setType("Person");
		filter.setOMRFlags(flags);
		// These templates are the same as those in findUser, so search results and single lookups
		// fill the same User fields.
		filter.setOMRTemplate(options.isDescriptorBased() ?
				"<Templates><Person Name=\"\" Desc=\"\" DisplayName=\"\" Title=\"\" PublicType=\"\" MetadataCreated=\"\" MetadataUpdated=\"\" /></Templates>" :
				"<Templates><Person Name=\"\" DisplayName=\"\" PublicType=\"\" Desc=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"><EmailAddresses/><PhoneNumbers/><Locations/><Keywords/><Extensions/><Logins/><ExternalIdentities/></Person><Login><Domain/></Login></Templates>");

		List<User> users = browseSearch(filter, userMapper);

		QueryResult<User> result = new QueryResult<User>(options, users, users.size());
		return result;
	}


	/**
	 * Unlike findAllIdentities(), this search passes a filter through to the
	 * OMI layer. The PublicType part of the filter is built by hand: a base
	 * component (aggregation 0) holding a component (aggregation 1) with
	 * PublicType = User and PublicType = UserGroup.
	 */
	@Override
	public QueryResult<Identity> searchIdentities(IdentityQueryOptions options) {

		MetadataExpressionParser parser = new MetadataExpressionParser();

		// The base component holds only the nested PublicType component; the parser then attaches
		// the caller's parsed expression to this base.
		FilterComponent baseComponent = new FilterComponent();
		baseComponent.setAggregation(0);
		FilterComponent publicTypeComponent = new FilterComponent();
		baseComponent.addComponent(publicTypeComponent);
		publicTypeComponent.setAggregation(1);
		publicTypeComponent.addComponent(
				new FilterComponent("PublicType", 0, "User"));
		publicTypeComponent.addComponent(
				new FilterComponent("PublicType", 0, "UserGroup"));
		parser.setBaseFilterComponent(baseComponent);

		parser.addFieldMappings(getIdentitySearchFieldMappings());

		Expression expression = options.getFilter();
		Filter filter = parser.parseExpression(expression);
		filter.setType("Identity");
		// Same flags and Identity template as findAllIdentities, so both identity methods return
		// the same attribute set.
		filter.setOMRFlags(-2080374380);
		filter.setOMRTemplate(
				"<Templates><Identity Name=\"\" DisplayName=\"\" Desc=\"\" PublicType=\"\" MetadataCreated=\"\" MetadataUpdated=\"\"/></Templates>");

		List<Identity> identities = browseSearch(filter, identityBrowseMapper);

		QueryResult<Identity> result = new QueryResult<Identity>(options, identities, identities.size());
		return result;
	}

	/**
	 * Perform the browse search
	 * @param filter Query filter
	 * @param mapper maps each browse result to the returned type
	 * @return the mapped results
	 */
	private <T> List<T> browseSearch(Filter filter, BrowseMetadataMapper<T> mapper) {
		// Any failure from the server or a mapper, checked or not, is rethrown as RuntimeException
		// carrying the filter's XMLSelect string.
		try {
			// The check avoids building the XMLSelect string when trace logging is off.
			if (log.isTraceEnabled()) {
				log.trace("Performing browse search with filter: "+filter.getXMLSelectString());
			}
			//dereference the server interface
			ServerInterface server = metadataTemplate.getServer();
			List<BrowseMetadataInterface> results = server.browseSearch(filter);

			// Results keep server order; a mapper that returns null, as identityBrowseMapper does
			// for other native types, leaves a null entry in the list.
			List<T> returnList = new ArrayList<T>(results.size());
			for (BrowseMetadataInterface browse : results) {
				returnList.add(mapper.mapBrowseMetadata(browse));
			}
			return returnList;
		} catch (Exception e) {
			throw new RuntimeException("Error searching for identities with filter: "+filter.getXMLSelectString(), e);
		}
	}
	@Override
	public boolean userExists(String userid) {

		// escape the userid for use in XMLSelect
		userid = XMLUtil.normalize(userid);

		// Uses the overload without flags or a mapper; any non-null browse object counts as an
		// existing user.
		return metadataTemplate.searchSingleBrowseMetadataObject(
				replaceXMLSelect(USER_XML_SELECT, userid),
				"<Templates><Person Name=\"\" Desc=\"\" DisplayName=\"\" Title=\"\" PublicType=\"\" MetadataCreated=\"\" MetadataUpdated=\"\" /></Templates>")
				!= null;
	}

	@Override
	public boolean groupExists(String groupid) {

		// escape the groupid for use in XMLSelect
		groupid = XMLUtil.normalize(groupid);

		// Same existence test for UserGroup objects, using the group search string.
		return metadataTemplate.searchSingleBrowseMetadataObject(
				replaceXMLSelect(GROUP_XML_SELECT, groupid),
				"")
				!= null;
	}

	/**
	 * name matches either DisplayName or Name, while id matches Name only, the same attribute the
	 * find methods compare against.
	 */
	private List<MetadataExpressionParser.FieldMapper> getIdentitySearchFieldMappings() {
		if (identitySearchFieldMappings == null) {
			identitySearchFieldMappings = new ArrayList<MetadataExpressionParser.FieldMapper>(5);

			identitySearchFieldMappings.add(new MetadataExpressionParser.AttributeMapper("name", "DisplayName", "Name"));
			identitySearchFieldMappings.add(new MetadataExpressionParser.AttributeMapper("id", "Name"));
			identitySearchFieldMappings.add(new MetadataExpressionParser.AttributeMapper("description", "Desc"));

			identitySearchFieldMappings.add(new MetadataExpressionParser.AttributeMapper("creationTimeStamp", "MetadataCreated"));
			identitySearchFieldMappings.add(new MetadataExpressionParser.AttributeMapper("modifiedTimeStamp", "MetadataUpdated"));
		}
		return identitySearchFieldMappings;
	}

	private List<MetadataExpressionParser.FieldMapper> getGroupSearchFieldMappings() {
		if (groupSearchFieldMappings == null) {
			// Holds the identity mappings; changing the identity list after this copy is made does
			// not change it.
			groupSearchFieldMappings = new ArrayList<MetadataExpressionParser.FieldMapper>();

			// Group has no additional mappings beyond Identity
			groupSearchFieldMappings.addAll(getIdentitySearchFieldMappings());
		}
		return groupSearchFieldMappings;
	}

	private List<MetadataExpressionParser.FieldMapper> getUserSearchFieldMappings() {
		if (userSearchFieldMappings == null) {
			userSearchFieldMappings = new ArrayList<MetadataExpressionParser.FieldMapper>();

			// User has additional mappings beyond Identity
			userSearchFieldMappings.addAll(getIdentitySearchFieldMappings());

			// Title is requested only by Person templates, so this mapping is added for user
			// searches alone.
			userSearchFieldMappings.add(new MetadataExpressionParser.AttributeMapper("title", "Title"));
		}
		return userSearchFieldMappings;
	}

	/**
	 * Every ":name" in the string is replaced; quoteReplacement keeps $ and \ in the value
	 * literal, so an id like "a$1" goes in as written rather than as a group reference.
	 */
	private String replaceXMLSelect(String xmlSelect, String replacementValue) {
		return xmlSelect.replaceAll(":name", Matcher.quoteReplacement(replacementValue));
	}

	/**
	 * This class must perform polymorphic mapping of User or Group objects
	 * depending on the native type. It works with the existing mappers
	 * for these elemental pieces.
	 *
	 */
	class IdentityBrowseMapper implements BrowseMetadataMapper<Identity> {
		/**
		 * Chooses the mapper from the native type, so the result is the same Group or User object
		 * the type-specific searches would build.
		 */
		@Override
		public Identity mapBrowseMetadata(BrowseMetadataInterface bmi) {

			String type = bmi.getNativeType();
			if ("IdentityGroup".equals(type)) {
				return groupMapper.mapBrowseMetadata(bmi);
			}
			else if ("Person".equals(type)) {
				return userMapper.mapBrowseMetadata(bmi);
			}

			// any other native type is not mapped
			return null;
		}
	}
}
