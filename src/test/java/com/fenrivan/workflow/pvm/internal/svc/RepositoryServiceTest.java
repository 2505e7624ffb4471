/*
 * Integration tests of the repository service. They deploy definitions and check versioning and
 * queries, then suspend, activate, describe and delete a deployment. Invalid definitions must be
 * refused, and configuration fields are read. Each test uses its own key, so counts are not
 * affected by other tests sharing the database.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import static org.junit.Assert.*;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.RepositoryService;
import com.fenrivan.workflow.api.WorkflowException;

import java.util.List;

import org.junit.Test;

public class RepositoryServiceTest extends EngineTestCase {

	private RepositoryService repositoryService = WFUtil.getRepositoryService();

	@Test
	public void deployedDefinitionsAreVersionedAndQueried() throws Exception {
		deploy("leave.wfdl.xml", "repo1");
		ProcessDefinition first = repositoryService.createProcessDefinitionQuery().processDefinitionKey("repo1").uniqueResult();
		// Definition ids are key-version: the first deployment of repo1 is repo1-1 with version 1.
		// The name comes from the XML.
		assertEquals("repo1-1", first.getId());
		assertEquals(1, first.getVersion());
		assertEquals("请假", first.getName());
		// getValue holds the stored definition bytes, read back as UTF-8.
		assertTrue(new String(first.getValue(), "UTF-8").contains("<task name=\"apply\""));
		assertEquals("repo1-1", repositoryService.findProcessDefinitionById("repo1-1").getId());
		assertEquals(1, repositoryService.createProcessDefinitionQuery().processDefinitionId("repo1-1").count());

		// Deploying the same key again adds version 2 and keeps version 1, so both stay queryable.
		deploy("leave.wfdl.xml", "repo1");
		assertEquals(2, repositoryService.findLatestProcessDefinition("repo1").getVersion());
		List<ProcessDefinition> byVersion = repositoryService.createProcessDefinitionQuery().processDefinitionKey("repo1")
				.orderDesc("versionProperty.longValue").list();
		assertEquals("repo1-2", byVersion.get(0).getId());
		assertEquals("repo1-1", byVersion.get(1).getId());
		// The check uses "at least two" because both repo1 versions carry branch B01 and other
		// tests may add more. No repo1 version belongs to B02.
		assertTrue(repositoryService.createProcessDefinitionQuery().processDefinitionBranch("B01").count() >= 2);
		assertEquals(0, repositoryService.createProcessDefinitionQuery().processDefinitionBranch("B02").processDefinitionKey("repo1").count());
	}

	@Test
	public void suspendActivateDeleteAndDescription() throws Exception {
		deploy("leave.wfdl.xml", "repo2");
		ProcessDefinition definition = repositoryService.findLatestProcessDefinition("repo2");
		// suspend and activate take the deployment id, not the definition id.
		repositoryService.suspend(definition.getDeploymentId());
		// A suspended definition is left out by activated() and found by suspended().
		assertEquals(0, repositoryService.createProcessDefinitionQuery().processDefinitionKey("repo2").activated().count());
		assertTrue(repositoryService.createProcessDefinitionQuery().processDefinitionKey("repo2").suspended().uniqueResult().isSuspended());
		repositoryService.activate(definition.getDeploymentId());
		assertEquals(1, repositoryService.createProcessDefinitionQuery().processDefinitionKey("repo2").activated().count());

		// The description is set by key and read back by definition id.
		repositoryService.updateDescriptionByKey("repo2", "新的描述");
		assertEquals("新的描述", repositoryService.findProcessDefinitionById(definition.getId()).getDescription());

		repositoryService.delete(definition.getDeploymentId());
		// Deleting the deployment leaves nothing under the key.
		assertEquals(0, repositoryService.createProcessDefinitionQuery().processDefinitionKey("repo2").count());
	}

	@Test
	public void brokenDefinitionsAreRefused() {
		try {
			// A transition to an undefined node is refused at deploy time with a WorkflowException
			// whose message names the missing target.
			repositoryService.create().addResourceFromString("bad.wfdl.xml", "<process key=\"bad\"><start name=\"s\"><transition to=\"nowhere\"/></start></process>").deploy();
			fail();
		} catch (WorkflowException e) {
			assertTrue(e.getMessage().contains("nowhere"));
		}
		try {
			// Malformed XML is also refused, and nothing is stored under its key.
			repositoryService.create().addResourceFromString("bad.wfdl.xml", "<process key=\"bad\"><start").deploy();
			fail();
		} catch (WorkflowException e) {
			assertEquals(0, repositoryService.createProcessDefinitionQuery().processDefinitionKey("bad").count());
		}
	}

	@Test
	public void configurationFieldsAreRead() {
		// Values from the configuration: session user wf_user, operator "operator", and approval
		// ideas that include agree.
		assertEquals("wf_user", SysConfig.getSessionUser());
		assertEquals("operator", SysConfig.getOperator());
		assertTrue(SysConfig.getApproveIdea().getApproveIdeas().containsKey("agree"));
	}
}
