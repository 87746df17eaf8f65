/*
 * Exercises the four singleton DAOs under Robolectric. Each test adds rows with chosen status
 * codes, reads them back by status, updates fields and checks the change was stored, then deletes
 * and checks what remains. The member helper both builds and stores a HomeMemeber, so the object
 * it returns is the one whose id the tests compare. Row counts such as exactly one status-3 member
 * hold only if each test starts with empty tables. massagePrograms sets the static
 * MyConstant.netMassageIds and puts it back to four zeros before it ends.
 */
package com.prirefen.fitnesschair.DBmanager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.data.CustomMassage;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.data.Plan;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each DAO over the app's database: add, find by status (0 synced, 1 edited, 2 deleted, 3 added), update, delete. */
@RunWith(RobolectricTestRunner.class)
public class DaoStoreTest {

	/**
	 * The returned object is the one passed to add, and the tests compare its getId with rows read
	 * back, so they expect add to fill in the id on it.
	 */
	private static HomeMemeber member(String name, int status) {
		HomeMemeber m = new HomeMemeber();
		m.setName(name);
		m.setHeight("170");
		m.setHeightUnit("cm");
		m.setBirthdayTime("2000/01/02");
		m.setStatus(status);
		HomeMemberDao.getInstance().add(m);
		return m;
	}

	@Test
	public void homeMembers() {
		HomeMemberDao dao = HomeMemberDao.getInstance();
		HomeMemeber first = member("小明", 0);
		HomeMemeber added = member("小红", 3);
		// Only the second member has status 3, so the query must return exactly that row and skip
		// the status-0 one.
		List<HomeMemeber> found = dao.findHomeMemberByStatus(3);
		assertEquals(1, found.size());
		assertEquals(added.getId(), found.get(0).getId());
		assertEquals("小红", found.get(0).getName());
		assertEquals("2000/01/02", found.get(0).getBirthdayTime());

		// After the update, first has status 2, so findHomeMemberWithoutDelete counts only the
		// status-3 member, giving 1.
		first.setStatus(2);
		first.setUsing(true);
		dao.update(first);
		assertTrue(dao.findHomeMemberByStatus(2).get(0).isUsing());
		assertEquals(1, dao.findHomeMemberWithoutDelete().size());
		// delete removes the row outright: getAllHomeMember then still lists first even at status
		// 2, so that query does not filter by status.
		dao.delete(added);
		assertEquals(first.getId(), dao.getAllHomeMember().get(0).getId());
		assertEquals(1, dao.getAllHomeMember().size());
	}

	@Test
	public void plans() {
		PlanDao dao = PlanDao.getInstance();
		Plan kept = new Plan();
		kept.setMassageName("工作减压");
		kept.setTime("08:30");
		kept.setRepeat("1,3,5");
		kept.setStatus(3);
		dao.add(kept);
		Plan other = new Plan();
		// A second plan at status 0 with no name checks that the status-3 query leaves it out.
		other.setStatus(0);
		dao.add(other);
		Plan found = dao.findPlanByStatus(3).get(0);
		assertEquals(kept.getId(), found.getId());
		assertEquals("08:30", found.getTime());
		assertEquals("1,3,5", found.getRepeat());

		found.setIsOpen(1);
		found.setStatus(1);
		dao.update(found);
		assertEquals(1, dao.findPlanByStatus(1).get(0).getIsOpen());
		// Empty because update rewrote the row's status to 1 rather than adding a second row.
		assertEquals(0, dao.findPlanByStatus(3).size());
		// After deleting other, findPlanWithoutDelete finds only the kept plan, now at status 1.
		dao.delete(other);
		assertEquals(1, dao.findPlanWithoutDelete().size());
	}

	@Test
	public void customPrograms() {
		CustomProgramDao dao = CustomProgramDao.getInstance();
		// No status is set here, yet both rows are found under status 3, so new custom programs
		// are expected to start as added; useTime reads back 20 and pressure 5.
		CustomMassage mine = new CustomMassage("我的", 20, 1, 2, 3, 1, 4, 5, 1, 2, 3);
		dao.add(mine);
		dao.add(new CustomMassage("别的", 10, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		// Both rows have status 3, so get(0) being mine relies on results coming back in insertion
		// order.
		CustomMassage found = dao.findCustomProgramByStatus(3).get(0);
		assertEquals(mine.getId(), found.getId());
		assertEquals(20, found.getUseTime());
		assertEquals(5, found.getPressure());

		found.setProgramId(42);
		found.setStatus(0);
		dao.update(found);
		assertEquals(42, dao.findCustomProgramByStatus(0).get(0).getProgramId());
		dao.delete(found);
		// After deleting mine, the only row left is the other program.
		assertEquals("别的", dao.getAllCustomProgram().get(0).getName());
		assertEquals(1, dao.getAllCustomProgram().size());
	}

	@Test
	public void massagePrograms() {
		MassageProgramDao dao = MassageProgramDao.getInstance();
		// Command ids are the program id plus 7, so program 102 gets 109, which the slot lookup
		// below checks.
		for (String id : new String[] { "101", "102" }) {
			MassageProgram p = new MassageProgram();
			p.setProgramId(id);
			p.setName("程序" + id);
			p.setCommandId(Integer.parseInt(id) + 7);
			dao.add(p);
		}
		// Nothing is marked downloaded yet, so the query starts empty.
		assertEquals(0, dao.findDownloadMassage().size());
		MassageProgram installed = dao.findByProgramId("102");
		installed.setIsDownload(1);
		dao.update(installed);
		assertEquals("程序102", dao.findDownloadMassage().get(0).getName());

		// Slot 1 holds 102, so findProgramBySlotIndex(1) resolves to that program with command
		// 109; slot 0 holds 0, which matches no program and gives null.
		MyConstant.netMassageIds = new int[] { 0, 102, 0, 0 };
		assertEquals(109, dao.findProgramBySlotIndex(1).getCommandId());
		assertNull(dao.findProgramBySlotIndex(0));
		// The array is static and outlives the test, so it is reset to four zeros.
		MyConstant.netMassageIds = new int[4];
		dao.deleteAll();
		assertEquals(0, dao.getAllMassageProgram().size());
	}
}
