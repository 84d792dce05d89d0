/*
 * Queries, lists, saves and deletes Project rows through Hibernate Criteria on the current session
 * from BaseHibernateDAO, with the per-user lookups filtered by userId. Listings are sorted in the
 * database: per-user lists by name, the full list by userId. Lock lookups filter on the locked
 * column, which is compared against a session id. Only save and flush carry Spring's
 * @Transactional; the other methods declare no transaction of their own.
 */
package com.ralnoro.ta.dao.impl;

import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.util.ParamUtils;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.annotation.Transactional;

public class ProjectDAOImpl extends BaseHibernateDAO implements ProjectDAO {

    private static final Logger logger = Logger.getLogger(ProjectDAOImpl.class);

    public ProjectDAOImpl(SessionFactory sessionFactory)
    {
        super(sessionFactory);
    }

    @Override
    public boolean existWithName(String userId, String name)
    {
        ParamUtils.checkForNull("userId", userId, logger);
        ParamUtils.checkForNull("name", name, logger);

        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        criteria.add(Restrictions.eq("userId", userId));
        // ignoreCase makes "Report" and "report" count as the same name for one user; uniqueResult
        // throws if several projects match.
        criteria.add(Restrictions.eq("name", name).ignoreCase());

        Project project = (Project) criteria.uniqueResult();
        return (null != project);
    }

    @Override
    public boolean existsWithSafeName(String userId, String safeName)
    {
        ParamUtils.checkForNull("userId", userId, logger);
        ParamUtils.checkForNull("safeName", safeName, logger);

        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        criteria.add(Restrictions.eq("userId", userId));
        // The safe name is compared case-insensitively as well.
        criteria.add(Restrictions.eq("safeName", safeName).ignoreCase());

        Project project = (Project) criteria.uniqueResult();
        return (null != project);
    }

    @Override
    public Project getById(String id)
    {
        ParamUtils.checkForNull("id", id, logger);
        return (Project) getCurrentSession().get(Project.class, id);
    }

    @Override
    public Project getByName(String userId, String name)
    {
        ParamUtils.checkForNull("userId", userId, logger);
        ParamUtils.checkForNull("name", name, logger);

        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        criteria.add(Restrictions.eq("userId", userId));
        // This comparison is written without ignoreCase, unlike existWithName, so "report" does
        // not find a project saved as "Report" unless the database itself compares
        // case-insensitively.
        criteria.add(Restrictions.eq("name", name));
        return (Project) criteria.uniqueResult();
    }

    @Override
    public List<Project> list(String userId, int offset, int limit)
    {
        ParamUtils.checkForNull("userId", userId, logger);

        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        criteria.add(Restrictions.eq("userId", userId));
        // offset is zero-based: offset 20 with limit 10 yields the 21st to 30th of the user's
        // projects in name order.
        criteria.setFirstResult(offset);
        criteria.setMaxResults(limit);
        criteria.addOrder(Property.forName("name").asc());
        return criteria.list();
    }

    @Override
    public List<Project> list(String userId)
    {
        ParamUtils.checkForNull("userId", userId, logger);

        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        criteria.add(Restrictions.eq("userId", userId));
        criteria.addOrder(Property.forName("name").asc());
        return criteria.list();
    }

    @Override
    public List<Project> list()
    {
        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        // Sorted by owner only, so the order among one user's projects is left to the database.
        criteria.addOrder(Property.forName("userId").asc());
        return criteria.list();
    }

    @Override
    public List<Project> listLocked(String sessionId)
    {
        ParamUtils.checkForNull("sessionId", sessionId, logger);

        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        // Projects locked by this session are those whose locked value equals the session id.
        criteria.add(Restrictions.eq("locked", sessionId));
        return criteria.list();
    }

    @Override
    public List<Project> listLocked()
    {
        Criteria criteria = getCurrentSession().createCriteria(Project.class);
        // Matches any locked value other than the empty string; under SQL comparison a NULL locked
        // value matches neither this nor an equality test.
        criteria.add(Restrictions.ne("locked", ""));
        return criteria.list();
    }

    @Override
    @Transactional
    public void save(Project project)
    {
        ParamUtils.checkForNull("project", project, logger);
        // saveOrUpdate inserts a new project or updates an existing one.
        getCurrentSession().saveOrUpdate(project);
    }

    @Override
    public void delete(Project project)
    {
        ParamUtils.checkForNull("project", project, logger);
        ParamUtils.checkForNull("project.getId()", project.getId(), logger);
        getCurrentSession().delete(project);
    }

    @Override
    @Transactional
    public void flush()
    {
        // Pushes pending changes from the session to the database without committing the
        // transaction.
        getCurrentSession().flush();
    }
}
