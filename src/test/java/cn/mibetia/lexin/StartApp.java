package cn.mibetia.lexin;

import cn.mibetia.androidpad.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not a test): runs the app in its host as the device does and prints what the screen
 * shows. mvn -q test -Dtest=StartApp [-Duserid=... -Dtoken=...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ActivityController<MainActivity> app = AppHost.launch(System.getProperty("userid"),
				System.getProperty("token"));
		String screen = AppHost.settle(app.get().getWindow().getDecorView(), 20000);
		System.out.println("==== screen ====\n" + screen + "================");
	}
}
