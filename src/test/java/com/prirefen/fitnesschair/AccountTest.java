/*
 * Drives the app's account screens under Robolectric against a local HostServer started for each
 * test, whose smsCode gives the code issued to a phone. Tests cover login by phone, QQ or Weibo,
 * registration, password reset, and adding, editing, choosing and deleting family members. Each
 * test starts from FreshProcess.reset with a placeholder uid, acts through views and shadows, and
 * uses Wait to wait for asynchronous replies and screens. Helpers create accounts and server
 * members through ApiRquest, run the app's own member sync, and answer the picker and crop
 * activities the forms start.
 */
package com.prirefen.fitnesschair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.activity.loginflow.ForgetPasswordActivity;
import com.prirefen.fitnesschair.activity.loginflow.InputInfoActivity;
import com.prirefen.fitnesschair.activity.loginflow.LoginActivity;
import com.prirefen.fitnesschair.activity.loginflow.RigistActivity;
import com.prirefen.fitnesschair.activity.NetworkTestActivity;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.activity.massage.HomeMemberActivity;
import com.prirefen.fitnesschair.activity.more.MemberChangeActivity;
import com.prirefen.fitnesschair.activity.more.MemberManagerActivity;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.manager.UserDataManager;
import com.prirefen.fitnesschair.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HostServer;

/** The account jobs, from the login screen through the stand-in sign-in service and ChairWeb. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A new one for each test; some tests stop it early to check how screens handle a missing
	 * server.
	 */
	private HostServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		FreshProcess.reset();
		// A placeholder uid; tests compare against it to show that a login replaced it.
		MyConstant.Uid = "asd";
		app = RuntimeEnvironment.getApplication();
		server = HostServer.start();
	}

	@After
	public void tearDown() throws Exception {
		// Runs before the server stops, so the manager ends its commits while the server is still
		// up.
		UserDataManager.getInstance(app).stopCommitData();
		server.stop();
	}

	/**
	 * A stored uid makes LoginActivity start MainActivity at once, finish itself and copy the uid
	 * into MyConstant.Uid.
	 */
	@Test
	public void storedLoginOpensMain() {
		UserManager.getInstance(app).putCurrentUid("u1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("u1", MyConstant.Uid);
	}

	/**
	 * A phone login stores 5 massage programmes and the server's member, records the uid and
	 * phone, and makes that member current before MainActivity opens.
	 */
	@Test
	public void phoneLoginStoresCatalogueAndMembersThenOpensMain() throws Exception {
		String uid = register("13800000001", "secret1");
		int memberId = addServerMember(uid, "奶奶", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "13800000001", "secret1");
		assertEquals(MainActivity.class.getName(), nextScreen(login));
		assertEquals(5, MassageProgramDao.getInstance().getAllMassageProgram().size());
		assertEquals("奶奶", HomeMemberDao.getInstance().getAllHomeMember().get(0).getName());
		UserManager user = UserManager.getInstance(app);
		assertEquals(uid, user.getLoginUid());
		assertEquals("13800000001", user.getPhoneNum());
		assertEquals(memberId, user.getCurrentUseMemberId());
	}

	@Test
	public void phoneLoginMistakesGiveTheirToasts() throws Exception {
		register("13800000002", "secret2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row is phone, password and expected toast, in the order the checks run: empty
		// phone, malformed phone, empty password, unknown account, wrong password.
		String[][] cases = { { "", "x", app.getString(R.string.emtyp_phone) },
				{ "12345", "x", app.getString(R.string.error_phone) },
				{ "13800000002", "", app.getString(R.string.emtyp_pwd) },
				{ "13900000009", "secret2", "帐号不存在" },
				{ "13800000002", "wrong1", "密码错误" } };
		for (final String[] c : cases) {
			// Clearing first stops a toast left over from an earlier row from satisfying this
			// row's wait.
			ShadowToast.reset();
			login(login, c[0], c[1]);
			Wait.until(c[2], 10000, () -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/**
	 * A first QQ sign-in opens the member form, shows the auth toast and stores the programmes. A
	 * Weibo sign-in then gives a uid that differs from both QQ's and the placeholder.
	 */
	@Test
	public void qqAndWeiboLoginGoThroughTheSignInService() throws Exception {
		LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
		qq.findViewById(R.id.iv_QQ).performClick();
		assertEquals(InputInfoActivity.class.getName(), nextScreen(qq)); // a new user has no member yet
		assertEquals(app.getString(R.string.auth_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(5, MassageProgramDao.getInstance().getAllMassageProgram().size());
		String qqUid = MyConstant.Uid;
		LoginActivity weibo = Robolectric.buildActivity(LoginActivity.class).setup().get();
		weibo.findViewById(R.id.iv_weibo).performClick();
		assertEquals(InputInfoActivity.class.getName(), nextScreen(weibo));
		assertTrue(!MyConstant.Uid.equals(qqUid) && !MyConstant.Uid.equals("asd"));
	}

	@Test
	public void qqLoginWithoutTheServerEndsWithAMessage() throws Exception {
		LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Stopped only after setup, so the screen builds normally and only the sign-in request
		// fails. Afterwards the loading dialog must be hidden and the screen still open.
		server.stop();
		qq.findViewById(R.id.iv_QQ).performClick();
		Wait.until("the message", 10000, () -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!qq.loadingDialog.isShow() && !qq.isFinishing());
	}

	@Test
	public void registerWithTheSmsCodeOpensTheMemberForm() throws Exception {
		ActivityController<RigistActivity> screen = Robolectric.buildActivity(RigistActivity.class).setup();
		RigistActivity regist = screen.get();
		Button getCode = regist.findViewById(R.id.bt_getyanzhengma);
		((EditText) regist.findViewById(R.id.et_number)).setText("13800000003");
		getCode.performClick();
		// Waits until the server has issued a code and the button is disabled; the label then
		// shows the 60-second resend countdown.
		Wait.until("the code", 10000, () -> server.smsCode("13800000003") != null && !getCode.isEnabled());
		assertEquals("重新发送(60)", getCode.getText().toString());
		((EditText) regist.findViewById(R.id.et_yanjingma)).setText(server.smsCode("13800000003"));
		((EditText) regist.findViewById(R.id.et_password)).setText("secret3");
		regist.findViewById(R.id.bt_regist_login).performClick();
		assertEquals(InputInfoActivity.class.getName(), nextScreen(regist));
		assertEquals("13800000003", UserManager.getInstance(app).getPhoneNum());
		assertTrue(!MyConstant.Uid.equals("asd"));
		screen.destroy(); // ends the countdown
	}

	@Test
	public void registerRefusesAWrongCodeAndAKnownPhoneAndReportsAFailedRequest() throws Exception {
		register("13800000004", "secret4");
		RigistActivity regist = Robolectric.buildActivity(RigistActivity.class).setup().get();
		// Rows are phone, code and expected toast: a new phone with a wrong code, then a phone
		// that is already registered.
		String[][] cases = { { "13800000005", "000000", app.getString(R.string.wrong_code) },
				{ "13800000004", "000000", app.getString(R.string.phone_unuse) } };
		for (final String[] c : cases) {
			((EditText) regist.findViewById(R.id.et_number)).setText(c[0]);
			((EditText) regist.findViewById(R.id.et_yanjingma)).setText(c[1]);
			((EditText) regist.findViewById(R.id.et_password)).setText("secret5");
			regist.findViewById(R.id.bt_regist_login).performClick();
			Wait.until(c[2], 10000, () -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// The last click reuses the second row's field values, now with no server.
		server.stop();
		regist.findViewById(R.id.bt_regist_login).performClick();
		Wait.until("the failure", 10000, () -> app.getString(R.string.cant_rigist).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!regist.loadingDialog.isShow());
	}

	/**
	 * After the reset the form finishes with its toast. The new password then logs in and, since
	 * the account has no members, opens the member form.
	 */
	@Test
	public void resetPasswordThenTheNewOneLogsIn() throws Exception {
		register("13800000006", "secret6");
		ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		((EditText) reset.findViewById(R.id.et_number)).setText("13800000006");
		reset.findViewById(R.id.bt_getyanzhengma).performClick();
		Wait.until("the code", 10000, () -> server.smsCode("13800000006") != null);
		((EditText) reset.findViewById(R.id.et_yanjingma)).setText(server.smsCode("13800000006"));
		((EditText) reset.findViewById(R.id.et_password)).setText("newpass6");
		reset.findViewById(R.id.bt_regist_login).performClick();
		Wait.until("the reset", 10000, () -> reset.isFinishing());
		assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "13800000006", "newpass6");
		assertEquals(InputInfoActivity.class.getName(), nextScreen(login));
	}

	@Test
	public void resetPasswordRefusesAWrongCodeAndReportsAFailedRequest() throws Exception {
		register("13800000013", "secret13");
		ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		((EditText) reset.findViewById(R.id.et_number)).setText("13800000013");
		((EditText) reset.findViewById(R.id.et_yanjingma)).setText("000000");
		((EditText) reset.findViewById(R.id.et_password)).setText("newpass13");
		for (int k = 0; k < 2; k++) { // a wrong code, then no server
			ShadowToast.reset();
			reset.findViewById(R.id.bt_regist_login).performClick();
			Wait.until("the failure", 10000, () -> "重置密码失败".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(!reset.isFinishing());
			// Stopping here makes the second pass run without a server. Both passes must give the
			// same failure toast and leave the screen open.
			server.stop();
		}
	}

	/**
	 * A complete first-member form: heights through the wheels in both units, a birthday, and a
	 * gallery photo cropped to 40 pixels, saved as the new member before MainActivity opens.
	 */
	@Test
	public void addTheFirstMemberWithWheelsAndAGalleryPhotoOpensMain() throws Exception {
		MyConstant.Uid = register("13800000007", "secret7");
		InputInfoActivity form = Robolectric.buildActivity(InputInfoActivity.class).setup().get();
		EditText height = form.findViewById(R.id.et_high), birth = form.findViewById(R.id.et_birth);
		((EditText) form.findViewById(R.id.et_nick)).setText("小红");
		form.findViewById(R.id.rb_sex_1).performClick();
		// Choosing sex 1 fills the height with 160.
		assertEquals("160", height.getText().toString());
		form.findViewById(R.id.rb_unit_1).performClick();
		assertEquals("62.9", height.getText().toString()); // the 160 cm preselected
		form.findViewById(R.id.rb_unit_0).performClick();
		form.findViewById(R.id.rlt_height).performClick();
		// Wheel item 35 gives 175 cm. In inches, 175 / 2.54 = 68.89, cut (not rounded) to 68.8, as
		// 160 gave 62.9.
		wheel(R.id.pop_wheel1).setCurrentItem(35);
		assertEquals("175", height.getText().toString());
		form.findViewById(R.id.rb_unit_1).performClick();
		assertEquals("68.8", height.getText().toString());
		form.findViewById(R.id.rlt_height).performClick();
		// These inch wheel items give 65.5; back in cm, 65.5 * 2.54 = 166.37 shows as 166.
		wheel(R.id.pop_wheel5).setCurrentItem(10);
		wheel(R.id.pop_wheel6).setCurrentItem(5);
		assertEquals("65.5", height.getText().toString());
		form.findViewById(R.id.rb_unit_0).performClick();
		assertEquals("166", height.getText().toString());
		form.findViewById(R.id.rlt_birth).performClick();
		assertEquals("1980/01/01", birth.getText().toString());
		// Month item 1 and day item 28 give 02/29, a valid date because 1980 is a leap year.
		wheel(R.id.pop_wheel3).setCurrentItem(1);
		wheel(R.id.pop_wheel4).setCurrentItem(28);
		assertEquals("1980/02/29", birth.getText().toString());
		form.findViewById(R.id.headImage).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
		// The picked file comes back as the gallery result; the form then asks for a crop, which
		// crop() answers.
		shadowOf(form).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(form);
		assertTrue(shows(form.findViewById(R.id.headImage), 40));
		form.btn_right.performClick();
		assertEquals(MainActivity.class.getName(), nextScreen(form));
		assertEquals(app.getString(R.string.member_add_success), ShadowToast.getTextOfLatestToast());
		HomeMemeber stored = HomeMemberDao.getInstance().getAllHomeMember().get(0);
		assertEquals("小红 1 166 cm 1980/02/29", stored.getName() + " " + stored.getSex() + " " + stored.getHeight() + " "
				+ stored.getHeightUnit() + " " + stored.getBirthdayTime());
		// Compares two booleans: the photo key exists on the file server exactly when the server's
		// member list names it.
		assertEquals(uploaded(stored.getImageUrl()), Wait.reply(l -> new ApiRquest(app).loadMember(l)).contains(stored.getImageUrl()));
	}

	/**
	 * Saving checks the fields in order (name, then height, then birthday), and each filled field
	 * moves the toast on to the next missing one.
	 */
	@Test
	public void memberFormAsksForEachEmptyField() {
		MyConstant.Uid = "u2";
		InputInfoActivity form = Robolectric.buildActivity(InputInfoActivity.class).setup().get();
		form.btn_right.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_nick)).setText("小明");
		form.btn_right.performClick();
		assertEquals("请填写身高", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.rlt_height).performClick();
		wheel(R.id.pop_wheel1).setCurrentItem(30);
		form.btn_right.performClick();
		assertEquals("请填写生日日期", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Edits member 0 with a camera photo and checks the grid shows it in inches, adds a member
	 * with no photo, then deletes member 1 both on the phone and on the server.
	 */
	@Test
	public void editAMemberWithACameraPhotoThenAddOneWithoutAPhotoAndDeleteAnother() throws Exception {
		family("13800000008", "爸爸", "妈妈");
		ActivityController<MemberManagerActivity> manager = Robolectric.buildActivity(MemberManagerActivity.class).setup();
		InputInfoActivity form = openMember(manager.get(), 0);
		EditText nick = form.findViewById(R.id.et_nick);
		assertEquals("爸爸", nick.getText().toString());
		nick.setText("爷爷");
		form.findViewById(R.id.rb_unit_1).performClick();
		assertEquals("62.9", ((EditText) form.findViewById(R.id.et_high)).getText().toString()); // 160 cm
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		form.findViewById(R.id.im_shot).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data, and the form still goes on to ask for a crop.
		shadowOf(form).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		crop(form);
		form.findViewById(R.id.btn_save).performClick();
		Wait.until("the update", 10000, form::isFinishing);
		assertEquals(app.getString(R.string.member_edit_success), ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the manager makes its grid hold the edited member.
		manager.pause().resume();
		GridView grid = manager.get().findViewById(R.id.member_gv);
		HomeMemeber edited = (HomeMemeber) grid.getAdapter().getItem(0);
		assertEquals("爷爷 62.9 inch", edited.getName() + " " + edited.getHeight() + " " + edited.getHeightUnit());
		assertTrue(uploaded(edited.getImageUrl()) && Wait.reply(l -> new ApiRquest(app).loadMember(l)).contains(edited.getImageUrl()));
		form = openMember(manager.get(), 0); // stored in inch: the sex keeps its height, the height opens the inch wheel
		form.findViewById(R.id.rb_sex_1).performClick();
		form.findViewById(R.id.rlt_height).performClick();
		assertEquals("62.9", ((EditText) form.findViewById(R.id.et_high)).getText().toString());
		assertEquals(View.VISIBLE, wheel(R.id.pop_wheel5).getVisibility());
		InputInfoActivity add = Robolectric.buildActivity(InputInfoActivity.class).setup().get(); // no photo chosen
		((EditText) add.findViewById(R.id.et_nick)).setText("奶奶");
		add.findViewById(R.id.rb_sex_1).performClick();
		// Opening the birth picker fills the default birthday, so no wheel needs turning.
		add.findViewById(R.id.rlt_birth).performClick();
		add.btn_right.performClick();
		Wait.until("the add", 10000, add::isFinishing);
		// The new member is third in the list and, with no photo chosen, is stored with an empty
		// image URL.
		assertEquals("", HomeMemberDao.getInstance().getAllHomeMember().get(2).getImageUrl());

		form = openMember(manager.get(), 1);
		form.btn_right.performClick();
		// Confirms the delete dialog through its btn_save view.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_save).performClick();
		String deleted = app.getString(R.string.member_delete_success); // toasted after finish(), from the UI thread
		Wait.until("the delete", 10000, () -> deleted.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.isFinishing());
		assertEquals(2, HomeMemberDao.getInstance().getAllHomeMember().size());
		assertTrue(!Wait.reply(l -> new ApiRquest(app).loadMember(l)).contains("妈妈"));
	}

	/**
	 * With the server stopped, both the photo save and the delete end in their network toasts,
	 * hide the loading dialog and leave the two members in place.
	 */
	@Test
	public void savingAPhotoAndDeletingAMemberWithoutTheServerEndWithAMessage() throws Exception {
		family("13800000014", "爸爸", "妈妈");
		InputInfoActivity form = openMember(Robolectric.buildActivity(MemberManagerActivity.class).setup().get(), 1);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		form.findViewById(R.id.im_shot).performClick();
		shadowOf(form).callOnActivityResult(shadowOf(form).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
		crop(form);
		server.stop();
		form.findViewById(R.id.btn_save).performClick();
		Wait.until("the failed upload", 10000, () -> "上传失败，请确认网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!form.loadingDialog.isShow());
		form.btn_right.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_save).performClick();
		Wait.until("the failed delete", 10000, () -> "删除失败，请确认网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!form.loadingDialog.isShow() && !form.isFinishing() && HomeMemberDao.getInstance().getAllHomeMember().size() == 2);
	}

	/**
	 * Deleting is refused for an account's only member and for the member made current in
	 * MemberChangeActivity, and the server keeps both.
	 */
	@Test
	public void deleteRefusesTheLastAndTheCurrentMember() throws Exception {
		family("13800000009", "爸爸");
		refusedToDelete(0, "爸爸");
		family("13800000010", "爸爸", "妈妈");
		ActivityController<MemberChangeActivity> change = Robolectric.buildActivity(MemberChangeActivity.class).setup();
		((ListView) change.get().findViewById(R.id.member_lv)).performItemClick(null, 1, 0);
		// Paused before the next form opens, after its item click has made member 1 current.
		change.pause();
		refusedToDelete(1, "妈妈");
	}

	@Test
	public void aPhotoUploadWithoutNetworkIsAnsweredWithAnError() throws Exception {
		// With no active network, the upload answers with an error reply without reaching the
		// server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("error 网络错误", Wait.reply(l -> new ApiRquest(app).uploadPic(new File(app.getCacheDir(), "mum.png"), l)));
	}

	@Test
	public void chosenMemberBecomesCurrentAndMainShowsItsPicture() throws Exception {
		File png = new File(app.getCacheDir(), "mum.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 30-pixel-wide PNG, so the head view can be told apart from the 40-pixel crop.
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The urlKey from the upload reply becomes the second member's image URL on the server.
		String key = new JSONObject(Wait.reply(l -> new ApiRquest(app).uploadPic(png, l))).getString("urlKey");
		String uid = family("13800000011", "爸爸");
		int mum = addServerMember(uid, "妈妈", key);
		sync(2);
		MemberChangeActivity change = Robolectric.buildActivity(MemberChangeActivity.class).setup().get();
		((ListView) change.findViewById(R.id.member_lv)).performItemClick(null, 1, 0);
		UserManager user = UserManager.getInstance(app);
		assertEquals(mum, user.getCurrentUseMemberId());
		assertEquals(key, user.getCurrentUseMemberPicUrl());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ImageView head = main.get().findViewById(R.id.iv_user_member);
		// Main loads the picture asynchronously, so the check waits.
		Wait.until("the picture", 10000, () -> shows(head, 30));
		((ListView) change.findViewById(R.id.member_lv)).performItemClick(null, 0, 0); // 爸爸 has no photo
		// After choosing the member without a photo, a resumed Main must no longer show the
		// 30-pixel picture.
		main.pause().resume();
		assertTrue(!shows(head, 30));
	}

	@Test
	public void homeMemberGridListsTheMembersAndATapOpensTheFormOnThatMember() throws Exception {
		family("13800000012", "爸爸", "妈妈");
		HomeMemberActivity home = Robolectric.buildActivity(HomeMemberActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.member_select_gv);
		// Two grid children mean both synced members are listed, in server order.
		assertEquals(2, grid.getChildCount());
		assertEquals("妈妈", ((TextView) grid.getChildAt(1).findViewById(R.id.member_name_tv)).getText().toString());
		grid.performItemClick(null, 1, 0);
		// The started intent is replayed into a new form, which opens on the chosen member in edit
		// mode with btn_save shown.
		InputInfoActivity form = Robolectric.buildActivity(InputInfoActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		assertEquals("妈妈", ((EditText) form.findViewById(R.id.et_nick)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_save).getVisibility());
	}

	@Test
	public void networkTestScreenAddsALocalMemberAndShowsTheServerList() throws Exception {
		NetworkTestActivity test = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
		addServerMember(MyConstant.Uid, "奶奶", ""); // the screen's own test account
		test.findViewById(R.id.add_member_btn).performClick();
		// A member added on this screen is stored locally with status 3.
		assertEquals(3, HomeMemberDao.getInstance().getAllHomeMember().get(0).getStatus());
		test.findViewById(R.id.get_member_btn).performClick();
		TextView response = test.findViewById(R.id.response_tv);
		Wait.until("the member list", 10000, () -> response.getText().toString().contains("奶奶"));
	}

	/**
	 * Members with status 1 (edited) and status 3 (added) are sent before the server list replaces
	 * the local one. Afterwards every stored member has status 0 and a server id, and the server
	 * holds the renamed and added members but not the old name.
	 */
	@Test
	public void theMemberSyncSendsTheMembersAddedAndEditedOnThePhoneBeforeItStoresTheServerList() throws Exception {
		NetworkTestActivity test = Robolectric.buildActivity(NetworkTestActivity.class).setup().get();
		addServerMember(MyConstant.Uid, "奶奶", "");
		sync(1);
		HomeMemberDao dao = HomeMemberDao.getInstance();
		HomeMemeber edited = dao.getAllHomeMember().get(0);
		edited.setName("外婆");
		edited.setStatus(1); // edited on the phone, not yet sent
		dao.update(edited);
		test.findViewById(R.id.add_member_btn).performClick(); // added on the phone (status 3)
		UserDataManager.getInstance(app).getHomeMemberList();
		// Counts members with status 0 and a positive memberId, which the completed sync gives.
		Wait.until("the members stored anew", 10000, () -> dao.getAllHomeMember().stream()
				.filter(m -> m.getStatus() == 0 && m.getMemberId() > 0).count() == 2);
		String onServer = Wait.reply(l -> new ApiRquest(app).loadMember(l));
		assertTrue(onServer, onServer.contains("外婆") && onServer.contains("haha") && !onServer.contains("奶奶"));
	}

	// --- helpers ---

	/** A registered user with these members on the server and on the phone; answers the uid (also MyConstant.Uid). */
	private String family(String phone, String... names) throws Exception {
		String uid = register(phone, "secret");
		for (String name : names)
			addServerMember(uid, name, "");
		// Set only after the members exist on the server, so the sync reads this account.
		MyConstant.Uid = uid;
		sync(names.length);
		return uid;
	}

	/** The app's own member sync (as at login) until the phone holds this many members. */
	private void sync(int count) throws Exception {
		// Starts the member download the app uses at login, then waits for the local count.
		UserDataManager.getInstance(app).getHomeMemberList();
		Wait.until("the members", 10000, () -> HomeMemberDao.getInstance().getAllHomeMember().size() == count);
	}

	private static InputInfoActivity openMember(MemberManagerActivity manager, int position) {
		((GridView) manager.findViewById(R.id.member_gv)).performItemClick(null, position, 0);
		// The grid tap only records an intent, so a new form is built from it.
		return Robolectric.buildActivity(InputInfoActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
	}

	private void refusedToDelete(int position, String name) throws Exception {
		InputInfoActivity form = openMember(Robolectric.buildActivity(MemberManagerActivity.class).setup().get(), position);
		form.btn_right.performClick();
		// Confirms the delete; the refusal toast must appear while the form stays open and the
		// server keeps the member.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_save).performClick();
		assertEquals("当前用户不能删除", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing() && Wait.reply(l -> new ApiRquest(app).loadMember(l)).contains(name));
	}

	/** Whether the view shows a picture this wide: its image, or its background where it has none. */
	private static boolean shows(ImageView view, int width) {
		// Uses the background when the view has no image.
		Drawable d = view.getDrawable() != null ? view.getDrawable() : view.getBackground();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
	}

	private WheelView wheel(int id) {
		// The wheels live in the latest popup window the app opened, not in the form's own views.
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Answers the crop that the form asked for with a picture. */
	private static void crop(Activity form) {
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// A 40 by 40 red bitmap comes back under the data extra as the cropped photo.
		shadowOf(form).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Whether the file server holds a file under this key. */
	private static boolean uploaded(String key) throws Exception {
		// An empty key counts as not uploaded and sends no request; any other key needs status 200
		// from the file server.
		return !key.isEmpty() && ((HttpURLConnection) new URL("http://files.example/file/g/" + key).openConnection()).getResponseCode() == 200;
	}

	private static void login(Activity login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_number)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
	}

	/** The class name of the next screen the activity starts (waits for it). */
	private static String nextScreen(final Activity activity) throws Exception {
		// A one-slot array lets the lambda hand back the intent it found.
		final Intent[] next = new Intent[1];
		Wait.until("the next screen", 15000, // skips the pickers asked for on the way
				() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
		return next[0].getComponent().getClassName();
	}

	/** A phone account on the sign-in stand-in, made through the app's own requests; answers its uid. */
	private String register(String phone, String password) throws Exception {
		ApiRquest api = new ApiRquest(app);
		Wait.reply(l -> api.getCode(phone, l));
		// The code the server issued to this phone completes registration; the uid comes from the
		// JSON reply.
		return new JSONObject(Wait.reply(l -> api.register(phone, password, server.smsCode(phone), l))).getString("uid");
	}

	private int addServerMember(String uid, String name, String picture) throws Exception {
		// Every server member gets 160 cm and 1950/01/01; picture may be empty.
		HomeMemeber m = new HomeMemeber();
		m.setName(name);
		m.setHeight("160");
		m.setHeightUnit("cm");
		m.setBirthdayTime("1950/01/01");
		m.setImageUrl(picture);
		// The request runs with MyConstant.Uid set to uid, and the old value is put back
		// afterwards.
		String old = MyConstant.Uid;
		MyConstant.Uid = uid;
		String reply = Wait.reply(l -> new ApiRquest(app).addMemeber(m, l));
		MyConstant.Uid = old;
		// The new member's id is read from result.memberId in the reply.
		return new JSONObject(reply).getJSONObject("result").getInt("memberId");
	}
}
