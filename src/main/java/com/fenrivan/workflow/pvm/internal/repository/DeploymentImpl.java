/*
 * Collects the resources of one deployment as named byte arrays, together with per-definition
 * properties. It deploys by passing itself to a DeployCmd run through the CommandService. Only an
 * instance built with the CommandService constructor can deploy; the no-argument constructor
 * leaves that field null. Adding a resource under a name already present replaces the earlier
 * bytes.
 */
package com.fenrivan.workflow.pvm.internal.repository;

import com.fenrivan.workflow.IOStream;
import com.fenrivan.workflow.api.NewDeployment;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.pvm.internal.cmd.CommandService;
import com.fenrivan.workflow.pvm.internal.cmd.DeployCmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 一次部署: 资源(流程定义的XML)与其中各流程定义的属性
 */
public class DeploymentImpl implements NewDeployment {

	private static final long serialVersionUID = 1L;

	private long dbid;
	private String name;
	private long timestamp;
	private String state = STATE_ACTIVE;
	/**
	 * LinkedHashMap keeps insertion order, and RepositorySession follows that order when it parses
	 * resources to find a definition by key.
	 */
	private Map<String, byte[]> resources = new LinkedHashMap<String, byte[]>();
	private Set<DeploymentProperty> properties = new HashSet<DeploymentProperty>();

	/**
	 * transient, so Java serialization leaves it out.
	 */
	private transient CommandService commandService;

	public DeploymentImpl() {
	}

	public DeploymentImpl(CommandService commandService) {
		this.commandService = commandService;
	}

	public String deploy() {
		return commandService.execute(new DeployCmd(this));
	}

	public NewDeployment setName(String name) {
		this.name = name;
		return this;
	}

	public NewDeployment setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	public NewDeployment addResourceFromString(String resourceName, String content) {
		try {
			// Every Java platform must support UTF-8, so this catch is not reached in practice.
			resources.put(resourceName, content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new WorkflowException(e);
		}
		return this;
	}

	public NewDeployment addResourceFromInputStream(String resourceName, InputStream inputStream) {
		try {
			resources.put(resourceName, IOStream.getStreamBytes(inputStream));
		} catch (IOException e) {
			throw new WorkflowException("couldn't read resource " + resourceName, e);
		} finally {
			// The stream is closed whether or not reading succeeded, so the caller hands over
			// ownership of it.
			IOStream.close(inputStream);
		}
		return this;
	}

	public NewDeployment addResourceFromClasspath(String resource) {
		// Looked up through the thread's context class loader; the path itself becomes the
		// resource name.
		InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (inputStream == null) {
			throw new WorkflowException("resource " + resource + " does not exist");
		}
		return addResourceFromInputStream(resource, inputStream);
	}

	public NewDeployment addResourceFromUrl(URL url) {
		try {
			return addResourceFromInputStream(url.toString(), url.openStream());
		} catch (IOException e) {
			throw new WorkflowException("couldn't open " + url, e);
		}
	}

	public NewDeployment addResourcesFromZipInputStream(ZipInputStream zipInputStream) {
		try {
			ZipEntry entry;
			while ((entry = zipInputStream.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					// Each ZipInputStream read stops at the end of the current entry, so each
					// entry's bytes are stored under its full name. Directories are skipped, and
					// the zip stream itself is left open.
					resources.put(entry.getName(), IOStream.getStreamBytes(zipInputStream));
				}
			}
		} catch (IOException e) {
			throw new WorkflowException("couldn't read zip", e);
		}
		return this;
	}

	public NewDeployment addResourceFromFile(File file) {
		try {
			// Only the file's name, without its directories, becomes the key.
			return addResourceFromInputStream(file.getName(), new FileInputStream(file));
		} catch (IOException e) {
			throw new WorkflowException("couldn't read " + file, e);
		}
	}

	/** 设置一个流程定义的属性, 没有时新建 */
	public DeploymentProperty setProperty(String objectName, String key, Object value) {
		// Reuses an existing property, so each objectName and key pair appears only once.
		DeploymentProperty property = findProperty(objectName, key);
		if (property == null) {
			property = new DeploymentProperty(this, objectName, key);
			properties.add(property);
		}
		// Numbers are stored as long, so an Integer 3 becomes 3L; any other value is cast to
		// String.
		if (value instanceof Number) {
			property.setLongValue(((Number) value).longValue());
		} else {
			property.setStringValue((String) value);
		}
		return property;
	}

	public DeploymentProperty findProperty(String objectName, String key) {
		for (DeploymentProperty property : properties) {
			if (property.getObjectName().equals(objectName) && property.getKey().equals(key)) {
				return property;
			}
		}
		return null;
	}

	public String getId() {
		// Returns dbid as text, which reads 0 until a dbid is set.
		return String.valueOf(dbid);
	}

	public long getDbid() {
		return dbid;
	}

	public String getName() {
		return name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Map<String, byte[]> getResources() {
		return resources;
	}
}
