/*
 * Reads and clears the messages stored on a project through ProjectDAO. Both methods first fetch
 * the project by id. A DAO exception becomes a ServiceException, and a null result becomes an
 * ObjectNotFoundException, each with a localized message. Reading runs in a read-only transaction
 * and returns DTOs built from the project's messages. Deleting runs in a write transaction: it
 * clears the messages, resets five warning flags and saves the project. The DAO is injected by
 * setter and must be present before use.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.dto.MessageDTO;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.MessageService;
import com.ralnoro.ta.service.ObjectNotFoundException;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.DTOUtils;
import com.ralnoro.ta.util.ParamUtils;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Project DAO based implementation.
 * 
 */
public class MessageServiceImpl implements MessageService, InitializingBean {

	/**
	 * Injected by setProjectDAO and required by afterPropertiesSet, so the bean fails at startup
	 * rather than on first call when it is missing.
	 */
	private ProjectDAO projectDAO;

	private static final Logger logger = Logger.getLogger(MessageServiceImpl.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional(readOnly = true)
	public List<MessageDTO> list(final String projectId) throws ObjectNotFoundException, ServiceException {

		ParamUtils.checkForNull("projectId", projectId, logger);

		/* RETRIEVE PROJECT */

		Project project = null;

		try {
			project = this.projectDAO.getById(projectId);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
			throw new ServiceException(ResourceBundle
					.getString("project.fetching.error.fmt.txt", projectId),
					e);
		}

		// A DAO that returns null for an unknown id is reported as not found, as distinct from a
		// lookup that fails with an exception.
		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
			throw new ObjectNotFoundException(ResourceBundle
					.getString("project.notFound.error.fmt.txt",
							projectId));
		}

		/* RETRIEVE MESSAGES FROM PROJECT */

		return DTOUtils.buildMessageDTOs(project.getMessages());

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public void deleteAll(final String projectId) throws ObjectNotFoundException, ServiceException {

		ParamUtils.checkForNull("projectId", projectId, logger);

		/* RETRIEVE PROJECT */

		Project project = null;

		try {
			project = this.projectDAO.getById(projectId);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to fetch project with id = '" + projectId + "'.", e);
			throw new ServiceException(ResourceBundle
					.getString("project.fetching.error.fmt.txt", projectId),
					e);
		}

		if (null == project) {
			logger.log(Level.ERROR, "Error, project with id = '" + projectId + "' doesn't exist.");
			throw new ObjectNotFoundException(ResourceBundle
					.getString("project.notFound.error.fmt.txt",
							projectId));
		}

		/* DELETE MESSAGES FROM PROJECT */

		// clear messages
		project.clearMessages();

		// clear the warning flags
		project.setBooleanProperty(Property.CATEGORIES_HAS_WARNINGS, false);
		// The per-area warning flags are reset together with the message list, so a project
		// without messages does not keep reporting warnings in categories, topics, terms, data
		// source or concepts.
		project.setBooleanProperty(Property.TOPICS_HAS_WARNINGS, false);
		project.setBooleanProperty(Property.TERMS_HAS_WARNINGS, false);
		project.setBooleanProperty(Property.DATASOURCE_HAS_WARNINGS, false);
		project.setBooleanProperty(Property.CONCEPTS_HAS_WARNINGS, false);

		/* SAVE PROJECT */

		try {
			// The save runs inside the same transaction as the fetch and changes. Its error
			// message is a literal string, not a localized one.
			projectDAO.save(project);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to save project with id = '" + projectId + "'.", e);
			throw new ServiceException("Error, unable to save project with id = '" + projectId + "'.", e);
		}

	}

	public void setProjectDAO(final ProjectDAO projectDAO) {
		this.projectDAO = projectDAO;
	}

	/**
	 * Verify bean's properties.
	 * 
	 * @throws Exception
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(this.projectDAO);
	}

}
