/*
 * Looks up, saves and deletes Category rows through Hibernate Criteria queries on the session
 * supplied by BaseHibernateDAO, with both name lookups scoped to one project and one parent
 * category. The two name lookups build the same query, one reporting whether a row exists and the
 * other returning the entity itself.
 */
package com.ralnoro.ta.dao.impl;

import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.util.ParamUtils;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;

public class CategoryDAOImpl extends BaseHibernateDAO implements CategoryDAO {

    private static final Logger logger = Logger.getLogger(CategoryDAOImpl.class);

    public CategoryDAOImpl(SessionFactory sessionFactory)
    {
        super(sessionFactory);
    }

    @Override
    public boolean existsWithName(Project project, Category parent, String name)
    {
        ParamUtils.checkForNull("project", project, logger);
        ParamUtils.checkForNull("name", name, logger);

        Criteria criteria = getCurrentSession().createCriteria(Category.class);
        criteria.add(Restrictions.eq("project", project));
        // A null parent means root level, which here is the project's top-level category rather
        // than a null parent column; so name "Notes" with a null parent matches only direct
        // children of that category.
        if (null == parent) {
            parent = project.getTopLevelCategory();
        }
        criteria.add(Restrictions.eq("parent", parent));
        criteria.add(Restrictions.eq("name", name));
        // uniqueResult returns null when nothing matches and throws if more than one category
        // shares this project, parent and name.
        Category category = (Category) criteria.uniqueResult();
        return (null != category);
    }

    @Override
    public Category getWithId(String id)
    {
        ParamUtils.checkForNull("id", id, logger);

        // Session.get returns null for an unknown id rather than throwing.
        return (Category) getCurrentSession().get(Category.class, id);
    }

    @Override
    public Category getWithName(Project project, Category parent, String name)
    {
        ParamUtils.checkForNull("name", name, logger);
        ParamUtils.checkForNull("project", project, logger);

        Criteria criteria = getCurrentSession().createCriteria(Category.class);
        criteria.add(Restrictions.eq("project", project));
        if (null == parent) {
            parent = project.getTopLevelCategory();
        }
        criteria.add(Restrictions.eq("parent", parent));
        criteria.add(Restrictions.eq("name", name));
        Category category = (Category) criteria.uniqueResult();
        return category;
    }

    @Override
    public void save(Category category)
    {
        ParamUtils.checkForNull("category", category, logger);
        // saveOrUpdate inserts a new category or updates an existing one.
        getCurrentSession().saveOrUpdate(category);
    }

    @Override
    public void delete(Category category)
    {
        ParamUtils.checkForNull("category", category, logger);
        getCurrentSession().delete(category);
    }
}
