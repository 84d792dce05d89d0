package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

/**
 * The executor of an audited action, as read from a <code>SAS_ACTION_EXECUTOR</code> record.
 */
class ActionExecutor
{
	/**
	 * Package-private and not Serializable. It is a separate class from the audit client's
	 * ActionExecutor, whose fields are executorName, executorType and executorVersion.
	 */
	private String _name;
	private String _typeName;
	private String _version;

	public String getName()
	{
		return _name;
	}

	public void setName(final String name)
	{
		_name = name;
	}

	public String getTypeName()
	{
		return _typeName;
	}

	public void setTypeName(final String typeName)
	{
		_typeName = typeName;
	}

	public String getVersion()
	{
		return _version;
	}

	public void setVersion(final String version)
	{
		_version = version;
	}
}
