/*
 * Type-selection tab of the register-repository wizard, offering Foundation, Project and Custom as
 * one radio group, each with a read-only description beside it. _initialize loads the existing
 * repositories once and uses that list to preselect a type and disable choices. validateData
 * checks permissions for the selected type and sets the condition that the wizard's transition
 * table uses to pick the next tab. onNext then writes the chosen type string into the parent
 * wizard's data for later use when the repository is built.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.svcs.metadata.mgmt.client.MetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.MnemonicModel;
import com.ralnoro.workspace.mgmt.RepositoryUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Displays the choices for repository types.
 * 
 *  
 */
public class RepositoryTypeView extends WsDescriptionWizardTab  {
	private static final long serialVersionUID = 1L;

	protected JRadioButton m_foundationOption;

	protected JRadioButton m_projectOption;

	protected JRadioButton m_customOption;

	protected WATextArea m_foundationText;

	protected WATextArea m_projectText;

	protected WATextArea m_customText;
	/**
	 * Supplied by the wizard and used only to load reposList in _initialize.
	 */
	protected MetadataRepositoryService repositoryService = null;
	/**
	 * Loaded once at construction; stays null if the service call throws, which validateData and
	 * _initialize both treat as no repositories.
	 */
	protected List<Repository> reposList;
	protected static final WAdminResource bundle = new WAdminResource(RepositoryTypeView.class);

	/**
	 * Constructs a RepositoryTypeView.
	 * 
	 */
	public RepositoryTypeView(MetadataRepositoryService repositoryService) {
		// The localized type-tab description text goes to the base description tab.
		super(bundle.getString("NewReposWizard.TypeTab.Description.txt"));

		this.repositoryService = repositoryService;
		// Widgets must exist before _layoutWidgets places them, so _initialize runs first.
		_initialize();
		_layoutWidgets();
	}

	/**
	 * Always returns false; the selected type reaches the wizard through onNext instead of through
	 * this exchange.
	 */
	public boolean doDataExchange(boolean bSaveToModel) {
		return false;
	}

	public boolean validateData() {
		// Repeats the constructor's check against the same cached reposList and stops at the first
		// Foundation repository found.
		if (m_foundationOption.isSelected()) {
			boolean Fexists = false;
			if (reposList != null) {
				Iterator it = reposList.iterator();
				while (it.hasNext() && !Fexists) {
					Repository repos = (Repository) it.next();
					if (repos.isFoundation())
						Fexists = true;
				}
			}
			if (Fexists) {
				MessageUtil
						.displayMessage(
								bundle
										.getString("NewReposWizard.TypeTab.MultipleFoundations.txt"),
								bundle
										.getString("NewReposWizard.TypeTab.MultipleFoundations.Title.txt"),
								JOptionPane.ERROR_MESSAGE);

				return false;
			}
			
			// Starts true, so a user whose class does not contain "Unrestricted" passes this
			// check; only an unrestricted user whose source is set and lacks "ConfigFile" is
			// refused.
			boolean isUnrestrictedbyFile = true;
			RepositoryUtil.ConnectedIdentityInfo connUserInfo = null;
			
			try {
				connUserInfo = new RepositoryUtil.ConnectedIdentityInfo(
						                                        Workspace.getMdFactory()) ;
			} catch (Exception e) {
				MessageUtil
				.displayMessage(
						bundle.getString("NewReposWizard.TypeTab.UnrestrictedUser.FoundationError.txt"),
						bundle.getString("NewReposWizard.UnableToDetermineAdminPermission.Error.txt"),
				        JOptionPane.ERROR_MESSAGE);
			return false;
			}
			
			// For example, a user class containing "Unrestricted" with a null source, or with a
			// source containing "ConfigFile", is accepted; the same class with any other source
			// text is rejected.
			if (connUserInfo.m_UserClass.indexOf("Unrestricted") != -1) {
				if (connUserInfo.m_UnrestrictedSource == null ||
				    connUserInfo.m_UnrestrictedSource.indexOf("ConfigFile") != -1) {
					isUnrestrictedbyFile = true;
				} 
				else {
	                isUnrestrictedbyFile = false;
				}
			}	

			if (!isUnrestrictedbyFile) {
				MessageUtil
						.displayMessage(
								bundle.getString("NewReposWizard.TypeTab.UnrestrictedUser.FoundationError.txt"),
								bundle.getString("NewReposWizard.UserNotAuthorized.Descripton.txt"),
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// NEXT routes the wizard from the type tab to the name and description tab.
			setConditionState("NEXT");
		} else if (m_customOption.isSelected()) {
			try {
				// Custom needs the connected user to be authorized on the BIP service; a refusal
				// or any exception shows a message and keeps the user on this tab.
				boolean isAuthorized = RepositoryUtil.isConnectedUserAuthorizedOnBIPService(Workspace.getMdFactory());
				if (!isAuthorized) {
					MessageUtil
							.displayMessage(
									bundle
											.getString("NewReposWizard.UserNotAuthorized.Error.txt"),
									bundle
											.getString("NewReposWizard.UserNotAuthorized.Descripton.txt"),
									JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} catch (Exception e) {
				MessageUtil.displayMessage(e.getLocalizedMessage(),
						                   0, -1);
				return false;
			}

			setConditionState("NEXT");
		} else if (m_projectOption.isSelected()) {
			// PROJECT needs no permission check here and routes the wizard to the identity tab
			// first.
			setConditionState("PROJECT");
		}
		return true;
	}

	public void onNext() {
		// The parent dialog owns the shared wizard data, so it is reached through the top-level
		// ancestor.
		WAWizardDialog parent = (WAWizardDialog) getTopLevelAncestor();

		// The strings written here are the ones RegisterReposWizard.onFinish compares
		// case-insensitively; any selection other than Project or Foundation is stored as Custom.
		if (m_projectOption.isSelected())
			parent.replaceWizardData("Type", "Project");
		else if (m_foundationOption.isSelected())
			parent.replaceWizardData("Type", "Foundation");
		else
			parent.replaceWizardData("Type", "Custom");
	}

	protected void _initialize() {
		// A failed lookup shows the exception message, or prints the stack trace when there is
		// none, and leaves reposList null so the checks below treat it as empty.
		reposList = null;
		try {
			reposList = repositoryService.getRepositories();
		} catch (Exception e) {
			String strMessage = e.getMessage();
			if (strMessage != null) {
				MessageUtil.displayMessage(strMessage);
			} else {
				e.printStackTrace();
			}
		}

		// Detects whether a Foundation repository is already registered; the result drives which
		// option is preselected below.
		boolean Fexists = false;
		if (reposList != null) {
			Iterator it = reposList.iterator();
			while (it.hasNext() && !Fexists) {
				Repository repos = (Repository) it.next();
				if (repos.isFoundation())
					Fexists = true;
			}
		}

		m_foundationOption = new JRadioButton(
				bundle
						.getString("NewReposWizard.NewReposTypeTab.Foundation.txt"));
		// Sets the button text and mnemonic from the same bundle string passed to the constructor.
		MnemonicModel
				.setButtonTextAndMnemonic(
						m_foundationOption,
						bundle
								.getString("NewReposWizard.NewReposTypeTab.Foundation.txt"));
		m_customOption = new JRadioButton( bundle
				                         .getString("NewReposWizard.NewReposTypeTab.Custom.txt"));
		MnemonicModel
				.setButtonTextAndMnemonic(
						m_customOption,
						bundle
								.getString("NewReposWizard.NewReposTypeTab.Custom.txt"));
		m_projectOption = new JRadioButton(
				bundle.getString("NewReposWizard.NewReposTypeTab.Project.txt"));
		MnemonicModel
				.setButtonTextAndMnemonic(
						m_projectOption,
						bundle
								.getString("NewReposWizard.NewReposTypeTab.Project.txt"));

		// One group makes the three options mutually exclusive.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(m_foundationOption);
		buttonGroup.add(m_customOption);
		buttonGroup.add(m_projectOption);

		m_foundationText = new WATextArea(
				bundle
						.getString("NewReposWizard.NewReposTypeTab.FoundationDesc.txt"));
		m_foundationText.setEditable(false);
		m_foundationText.setLineWrap(true);
		m_foundationText.setWrapStyleWord(true);
		m_foundationText.setBorder(null);
		m_foundationText.setBackground(getBackground());
		m_foundationText
				.setBehavior(1);

		m_projectText = new WATextArea(
				bundle
						.getString("NewReposWizard.NewReposTypeTab.ProjectDesc.txt"));
		m_projectText.setEditable(false);
		m_projectText.setLineWrap(true);
		m_projectText.setWrapStyleWord(true);
		m_projectText.setBorder(null);
		m_projectText.setBackground(getBackground());
		m_projectText.setBehavior(1);

		m_customText = new WATextArea(
				bundle.getString("NewReposWizard.NewReposTypeTab.CustomDesc.txt"));
		m_customText.setLineWrap(true);
		m_customText.setWrapStyleWord(true);
		m_customText.setBorder(null);
		m_customText.setBackground(getBackground());
		m_customText.setBehavior(1);

		/*
		 * If a Foundation repository is already registered, don't allow
		 * registering another one; select the custom type instead.
		 */
		if (Fexists) {
			m_foundationOption.setSelected(false);
			m_foundationOption.setEnabled(false);
			m_foundationText.setEnabled(false);
			m_customOption.setSelected(true);
		} else {
			m_foundationOption.setSelected(true);
			m_customOption.setSelected(false);
		}
		// Project is never preselected, so the tab always opens on either Foundation or Custom.
		m_projectOption.setSelected(false);

		/*
		 * If no repositories exist yet, disable the custom and project
		 * choices.
		 */
		if (reposList == null || reposList.size() == 0) {
			m_customOption.setEnabled(false);
			m_customText.setEnabled(false);
			m_projectOption.setEnabled(false);
			m_projectText.setEnabled(false);
		}

	}

	/**
	 * Each of the three rows puts a radio button in column 0 and its description in column 1,
	 * where it takes all spare width and wraps.
	 */
	protected void _layoutWidgets() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		GridBagConstraints gbc = new GridBagConstraints();

		// foundation radio button
		gbc.gridx = 0; 
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST; 		
		gbc.insets = new Insets(5, 0, 12, 0);
		
		gridBagLayout.setConstraints(m_foundationOption, gbc);
		add(m_foundationOption);

		gbc = new GridBagConstraints();
		gbc.gridx = 1; 
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 0, 12, 0);
		
		gridBagLayout.setConstraints(m_foundationText, gbc);
		add(m_foundationText);
		
		// project radio button
		gbc = new GridBagConstraints();
		gbc.gridx = 0; 
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST; 		
		gbc.insets = new Insets(10, 0, 12, 0);
		
		gridBagLayout.setConstraints(m_projectOption, gbc);
		add(m_projectOption);

		gbc = new GridBagConstraints();
		gbc.gridx = 1; 
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.insets = new Insets(10, 0, 12, 0);
		gridBagLayout.setConstraints(m_projectText, gbc);
		add(m_projectText);

		// Custom radio button
		gbc = new GridBagConstraints();
		gbc.gridx = 0; 
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST; 		
		gbc.insets = new Insets(10, 0, 12, 0);
		
		gridBagLayout.setConstraints(m_customOption, gbc);
		add(m_customOption);

		gbc = new GridBagConstraints();
		gbc.gridx = 1; 
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.insets = new Insets(10, 0, 12, 0);
		gridBagLayout.setConstraints(m_customText, gbc);
		add(m_customText);

		// pad under the radio buttons
		JPanel eaterPanel = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0; 
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(12, 12, 12, 12);
		gridBagLayout.setConstraints(eaterPanel, gbc);
		add(eaterPanel);
	}

	/**
	 * Focuses the selected option, falling back to the Foundation button when neither Custom nor
	 * Project is selected.
	 */
	public Component getDefaultFocusComponent() {
		Component comp = null;
		if (m_customOption.isSelected()) {
			comp = m_customOption;
		} else if (m_projectOption.isSelected()) {
			comp = m_projectOption;
		} else {
			comp = m_foundationOption;
		}
		return comp;
	}
	
}
