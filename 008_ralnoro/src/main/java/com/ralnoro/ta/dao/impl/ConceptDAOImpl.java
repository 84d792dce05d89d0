/*
 * Reads and writes Concept rows through Hibernate Criteria queries on the current session from
 * BaseHibernateDAO, matching names within one project. Name checks come in two forms: a plain
 * existence test, and one that leaves out a given id so that a concept being edited is not counted
 * against itself.
 */
package com.ralnoro.ta.dao.impl;

import com.ralnoro.ta.dao.ConceptDAO;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.util.ParamUtils;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

public class ConceptDAOImpl extends BaseHibernateDAO implements ConceptDAO {

    private static final Logger logger = Logger.getLogger(ConceptDAOImpl.class);

    public ConceptDAOImpl(SessionFactory sessionFactory)
    {
        super(sessionFactory);
    }

    @Override
    public boolean existsWithName(Project project, String name)
    {
        ParamUtils.checkForNull("project", project, logger);
        ParamUtils.checkForNull("name", name, logger);

        Criteria criteria = getCurrentSession().createCriteria(Concept.class);
        criteria.add(Restrictions.eq("project", project));
        criteria.add(Restrictions.eq("name", name));
        Concept concept = (Concept) criteria.uniqueResult();
        return (null != concept);
    }

    @Override
    public boolean existsWithNameUniqueId(Project project, String name, String id)
    {
        ParamUtils.checkForNull("project", project, logger);
        ParamUtils.checkForNull("name", name, logger);
        ParamUtils.checkForNull("id", id, logger);

        Criteria criteria = getCurrentSession().createCriteria(Concept.class);
        criteria.add(Restrictions.eq("project", project));
        criteria.add(Restrictions.eq("name", name));
        // Excludes the concept being edited: renaming concept id 7 to "Tree" returns true only if
        // some other concept in the project is already called "Tree".
        criteria.add(Restrictions.ne("id", id));
        // uniqueResult throws when more than one other row matches, so duplicate names already
        // stored would surface as an exception here.
        Concept concept = (Concept) criteria.uniqueResult();
        return (null != concept);
    }

    @Override
    public Concept getWithId(String id)
    {
        ParamUtils.checkForNull("id", id, logger);

        // Returns null when no concept has this id.
        return (Concept) getCurrentSession().get(Concept.class, id);
    }

    @Override
    public Concept getWithName(Project project, String name)
    {
        ParamUtils.checkForNull("project", project, logger);
        ParamUtils.checkForNull("name", name, logger);

        Criteria criteria = getCurrentSession().createCriteria(Concept.class);
        criteria.add(Restrictions.eq("project", project));
        criteria.add(Restrictions.eq("name", name));
        Concept concept = (Concept) criteria.uniqueResult();
        return concept;
    }

    @Override
    public void save(Concept concept)
    {
        ParamUtils.checkForNull("concept", concept, logger);
        // Inserts a new concept or updates a persisted one, as chosen by Hibernate's saveOrUpdate.
        getCurrentSession().saveOrUpdate(concept);
    }

    @Override
    public void delete(Concept concept)
    {
        ParamUtils.checkForNull("concept", concept, logger);
        // The id is checked too because delete works on an entity identified by its id.
        ParamUtils.checkForNull("concept.getId()", concept.getId(), logger);
        getCurrentSession().delete(concept);
    }
}
