/*
 * Integration tests against fixed identity data in the shared database. That data has three users
 * u1 to u3, branches B01 and B02 under B00, groups R01 and R02, and a dictionary "loan" with two
 * variables. Users, groups and branches are read through the public identity service and through
 * the identity session of the processEngine bean. The branch, group and user beans return
 * semicolon-joined rows. The last test pages the task query and reads the dictionary table.
 */
package com.fenrivan.workflow.extend.service.impl;

import static org.junit.Assert.*;

import app.util.toolkit.Ipage;

import com.fenrivan.workflow.EngineTestCase;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.IdentityService;
import com.fenrivan.workflow.api.identity.Branch;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.identity.app.IAppUser;
import com.fenrivan.workflow.identity.service.interfaces.IBranchService;
import com.fenrivan.workflow.identity.service.interfaces.IGroupService;
import com.fenrivan.workflow.identity.service.interfaces.IUserService;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.processengine.ProcessEngineImpl;
import com.fenrivan.workflow.pvm.internal.sys.IVar;
import com.fenrivan.workflow.query.domain.WorkflowTask;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IdentityTest extends EngineTestCase {

	@Test
	public void usersGroupsAndBranchesAreRead() {
		IdentityService identityService = WFUtil.getIdentityService();
		User user = identityService.findUserById("u1");
		assertEquals("张三", user.getName());
		// The User is cast to IAppUser to reach its branch id and name.
		assertEquals("B01", ((IAppUser) user).getBranchId());
		assertEquals("第一分行", ((IAppUser) user).getBranchName());
		// An unknown id returns null instead of throwing.
		assertNull(identityService.findUserById("nobody"));
		assertEquals(3, identityService.findUsers().size());
		// The first filter is a comma-separated id list and the second is a name fragment, and
		// either may be null. E.g. "u1,u3" yields two users, and the first match for "李" is u2.
		assertEquals(2, identityService.findUsers("u1,u3", null).size());
		assertEquals("u2", identityService.findUsers(null, "李").get(0).getId());
		assertEquals("审批", identityService.findGroupById("R02").getName());
		assertEquals(Arrays.asList("R02"), identityService.findGroupIdsByUser("u3"));

		// The identity session answers branch lookups and group membership filtered by branch. It
		// is taken from the processEngine bean in the shared context.
		IdentitySession identitySession = ((ProcessEngineImpl) context.getBean("processEngine")).getIdentitySession();
		Branch branch = identitySession.findBranchByUserId("u3");
		assertEquals("B02", branch.getId());
		// getUpOneBranch gives the parent branch, here B00 for B02.
		assertEquals("B00", branch.getUpOneBranch());
		assertEquals(2, identitySession.findUsersByGroup("R02", null).size());
		// R02 has two members. Filtering by branch B01 leaves u2 first, since u3 belongs to B02.
		assertEquals("u2", identitySession.findUsersByGroupAndBranch("R02", "B01").get(0).getId());
	}

	@Test
	public void branchGroupAndUserServicesListByLevel() throws Exception {
		IBranchService branchService = (IBranchService) context.getBean("branchService");
		assertEquals("B00", branchService.getById("B01", null).getParentId());
		// With level "2" from B01, the result is one comma-joined string of id;name pairs covering
		// both B01 and B02.
		assertEquals("B01;第一分行,B02;第二分行", branchService.list("B01", "2", null));
		IUserService userService = (IUserService) context.getBean("userService");
		// User rows read "id;name;branch name". With group R02, level "1" and user u1, only u2
		// comes back; with branch B02 instead, only u3.
		assertEquals(Arrays.asList("u2;李四;第一分行"), userService.list(null, "R02", "1", "u1"));
		assertEquals(Arrays.asList("u3;王五;第二分行"), userService.list("B02", "R02", "1", null));
		IGroupService groupService = (IGroupService) context.getBean("groupService");
		// Group rows carry a third field, here 2 for both groups. Level "2" with user u1 returns
		// an empty list.
		assertEquals(Arrays.asList("R01;经办;2", "R02;审批;2"), groupService.list("B01", null, "1", null));
		assertTrue(groupService.list(null, null, "2", "u1").isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryAndDictionaryServicesReadTheirTables() throws Exception {
		deploy("leave.wfdl.xml", "ident1");
		// Three instances of a freshly deployed key give a known task count that other tests
		// cannot disturb.
		for (int i = 0; i < 3; i++) {
			WFUtil.getExecutionService().startProcessInstanceByKey("ident1", null, "u1", vars("appId", "A" + i));
		}
		WorkflowTask filter = new WorkflowTask();
		filter.setProcessDefinitionKey("ident1");
		// Requesting page 2 of size 2 over three tasks gives total 3, ceil(3/2) = 2 pages, and a
		// single row on the last page.
		Ipage page = ((QueryService) context.getBean("queryService")).listTask(new Ipage(2, 2), filter);
		assertEquals(3, page.getTotalCount());
		assertEquals(2, page.getTotalPage());
		assertEquals(1, page.getResult().size());

		// The "loan" dictionary read from the database holds two variables, with "amount" first.
		List<IVar> vars = ((DictionaryService) context.getBean("dictionaryService")).listFromDB("loan");
		assertEquals("amount", vars.get(0).getName());
		assertEquals(2, vars.size());
	}
}
