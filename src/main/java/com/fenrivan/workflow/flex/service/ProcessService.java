/*
 * Connects a client to the repository service from WFUtil. The list methods flatten each process
 * definition into one SEPARATOR-joined string, and the find and get methods return the stored XML
 * decoded as UTF-8. The deploy methods add the XML as a resource named after the process key and
 * return the new deployment id. No method reads dataSource. Failures are swallowed and signalled
 * by "", "failure" or a partial list.
 */
package com.fenrivan.workflow.flex.service;

import app.base.SourceTemplate;

import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.ProcessDefinitionQuery;
import com.fenrivan.workflow.flex.interfaces.IProcessService;
import com.fenrivan.workflow.identity.app.IAppBranch;
import com.fenrivan.workflow.identity.service.interfaces.IBranchService;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProcessService implements IProcessService {
	private final static String SEPARATOR = "Δ¤Δ";

	public List<String> list(String dataSource) {
		List<String> list = new ArrayList<String>();
		try {
			List<ProcessDefinition> pdlist = WFUtil
					.getRepositoryService()
					.createProcessDefinitionQuery()
					.orderDesc("versionProperty.longValue").list();

			StringBuilder result = new StringBuilder();
			// Each record holds seven fields in fixed order (deployment id, id, name, version,
			// description, XML, key), so splitting on SEPARATOR puts the XML at index 5 and the
			// key at index 6.
			for (ProcessDefinition pd : pdlist) {
				result.append(pd.getDeploymentId()).append(SEPARATOR)
						.append(pd.getId()).append(SEPARATOR)
						.append(pd.getName()).append(SEPARATOR)
						.append(pd.getVersion()).append(SEPARATOR)
						.append(pd.getDescription()).append(SEPARATOR)
						.append(new String(pd.getValue(), "UTF-8"))
						.append(SEPARATOR).append(pd.getKey());
				list.add(result.toString());
				// The builder is reused, so it is cleared after each record; without this, records
				// would pile up in one string.
				result.delete(0, result.length());
			}
			result = null;
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list is declared outside the try, so a failure partway through the loop returns the
		// records built so far.
		return list;
	}

	public List<String> listByBranchId(String dataSource, String branchId,
			boolean listUpOneProcess) {
		List<String> list = new ArrayList<String>();
		try {
			// 改为查询上一级单位的流程
			if (listUpOneProcess) {
				IBranchService service = (IBranchService) SourceTemplate
						.getSpringContextInstance().getBean("branchService");
				IAppBranch branch = service.getById(branchId, null);
				if (branch != null) {
					branchId = branch.getParentId();
				}
			}
			ProcessDefinitionQuery query = WFUtil
					.getRepositoryService()
					.createProcessDefinitionQuery()
					.orderDesc("versionProperty.longValue");
			// An empty branch id leaves the query unfiltered, so every definition is returned.
			if (!StringUtil.isEmpty(branchId)) {
				query = query.processDefinitionBranch(branchId);
			}
			List<ProcessDefinition> pdlist = query.list();

			StringBuilder result = new StringBuilder();
			for (ProcessDefinition pd : pdlist) {
				result.append(pd.getDeploymentId()).append(SEPARATOR)
						.append(pd.getId()).append(SEPARATOR)
						.append(pd.getName()).append(SEPARATOR)
						.append(pd.getVersion()).append(SEPARATOR)
						.append(pd.getDescription()).append(SEPARATOR)
						.append(new String(pd.getValue(), "UTF-8"))
						.append(SEPARATOR).append(pd.getKey());
				list.add(result.toString());
				result.delete(0, result.length());
			}
			result = null;
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public String deleteProcess(String dataSource, String deploymentId) {
		try {
			WFUtil.getRepositoryService().delete(deploymentId);
			return "success";
		} catch (Exception ex) {
			ex.getMessage();
			return "failure";
		}
	}

	public String deleteProcesses(String dataSource, String deploymentIds) {
		try {
			if (null != deploymentIds && !"".equals(deploymentIds)) {
				// commons-lang split drops empty tokens, so "a,,b" deletes only "a" and "b".
				String[] data = StringUtils.split(deploymentIds, ",");
				for (String deploymentId : data) {
					this.deleteProcess(dataSource, deploymentId);
				}
				// This returns "success" once the loop ends, whatever each deleteProcess returned;
				// null or empty input gives "failure".
				return "success";
			}
			return "failure";
		} catch (Exception ex) {
			ex.getMessage();
			return "failure";
		}
	}

	public String addProcess(String dataSource, String processKey, String value) {
		try {
			// The resource name is the key plus ".wfdl.xml", so key "leave" gives
			// "leave.wfdl.xml".
			String id = WFUtil
					.getRepositoryService()
					.create()
					.addResourceFromString(processKey + ".wfdl.xml", value)
					.deploy();
			return id;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public String saveOrUpdate(String dataSource, String processKey,
			String value) {
		// Saving is a fresh deploy of the given XML, exactly as in addProcess.
		return this.addProcess(dataSource, processKey, value);
	}

	public String saveAll(String dataSource, String processKey,
			String description, String value) {
		try {
			// The description update runs first, so if it throws, nothing is deployed and "" is
			// returned.
			WFUtil.getRepositoryService().updateDescriptionByKey(processKey, description);
			String id = WFUtil
					.getRepositoryService()
					.create()
					.addResourceFromString(processKey + ".wfdl.xml", value)
					.deploy();
			return id;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	public String findProcessXMLById(String dataSource, String processId) {
		List<ProcessDefinition> list = WFUtil.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionId(processId)
				.list();

		if (list.size() > 0) {
			try {
				// Only the first match is used. Every Java platform must support UTF-8, so the
				// catch only satisfies the checked exception.
				return new String(list.get(0).getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}
		return "";
	}

	/**
	 * 按流程定义ID查询，返回流程描述和流程XML
	 */
	public String[] getProcessXMLById(String dataSource, String processId) {
		List<ProcessDefinition> list = WFUtil.getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionId(processId)
				.list();

		if (list.size() > 0) {
			ProcessDefinition pd = list.get(0);
			try {
				return new String[] { pd.getDescription(),
						new String(pd.getValue(), "UTF-8") };
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return new String[] { "", "" };
	}

	public String findLatestProcessXMLByKey(String dataSource,
			String processDefinitionKey) {
		// Combined with activated(), the descending version order and a one-row page select the
		// highest-version active definition for the key.
		ProcessDefinition processDefinition = WFUtil
				.getRepositoryService()
				.createProcessDefinitionQuery()
				.processDefinitionKey(processDefinitionKey).activated()
				.orderDesc("versionProperty.longValue").page(0, 1)
				.uniqueResult();
		if (null != processDefinition) {
			try {
				return new String(processDefinition.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}
		return "";
	}

}
