/*
 * Holds a Hibernate SessionFactory for subclasses and hands each of them that factory's current
 * session for their queries.
 */
package com.ralnoro.ta.dao.impl;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class BaseHibernateDAO {

    private SessionFactory sessionFactory;

    public BaseHibernateDAO(SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    protected Session getCurrentSession()
    {
        return sessionFactory.getCurrentSession();
    }
}
