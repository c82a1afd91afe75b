/*
 * Robolectric tests for 德育管理, whose tabs and pages are WebViews loading pages from the test
 * server. The tests read the URL last loaded into a WebView, and fetch that URL with post() to
 * check what the server returns. finishPage runs the WebView client's start and finish callbacks,
 * which the shadow WebView does not call. The tests cover tab URLs, the push entry, finding a
 * student by typed name and by a QR code fed through the camera preview, and a registration whose
 * photo and voice reach the server record. Activity results from the camera, the recorder and the
 * scanner are handed back by hand.
 */
package net.syreno.school.dygl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import net.syreno.Harness;
import net.syreno.common.MyData;
import net.syreno.leader.R;
import net.syreno.stub.StubServer;
import net.syreno.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** 德育管理 from the start: login → 学校管理 grid → 德育管理, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DyglTest {
	/**
	 * Base of every page URL that the module loads.
	 */
	static final String PAGES = MyData.CODE_HTTP + "/SchoolUserOnline";
	DYGLMainActivity dygl;

	@Before
	public void open() {
		Harness.start();
		dygl = Harness.openModule(Harness.login(Harness.LEADER, Harness.PASSWORD), "德育管理");
	}

	/** The tabs load their pages with the teacher's query; a 德育通知 push opens the student's page without top bar. */
	@Test
	public void tabsLoadTheirPagesAndPushOpensTheStudentsPage() {
		assertEquals("", ((TextView) dygl.findViewById(R.id.public_title)).getText().toString()); // a principal has no default class
		String url = webUrl(dygl, R.id.id_dygl_web);
		// The teacher's query carries schoolcode first, and teaId and type=leader after it, with
		// type as the last parameter.
		assertTrue(url, url.startsWith(PAGES + "/leaderMange/mangeInfo?schoolcode=1001&"));
		assertTrue(url, url.contains("&teaId=" + MyData.stuTeaId + "&") && url.endsWith("&type=leader"));
		dygl.findViewById(R.id.index_bottom_jgxx).performClick();
		// Idling lets the tab's fragment swap finish before its WebView is read.
		Harness.idle();
		url = finishPage(dygl, R.id.id_dygl_web);
		assertTrue(url, url.startsWith(PAGES + "/schoolManagement/jumpToMoralCollectPoints?schoolcode=1001&"));
		// Fetching the page from the server checks its content, not just its URL.
		assertTrue(post(url, null).contains("刘思雨"));
		// A normal tab keeps the top bar. The push entry below hides it.
		assertEquals(View.VISIBLE, dygl.indexTopLayout.getVisibility());

		// as MQTTMessagePushService starts it for a 德育通知 (outId = stuNo)
		Intent push = new Intent(dygl, DYGLMainActivity.class).putExtra("enterType", "tuisong").putExtra("stuNo", "20250102");
		DYGLMainActivity pushed = Harness.open(push);
		url = finishPage(pushed, R.id.id_dygl_web);
		assertTrue(url, url.startsWith(PAGES + "/leaderMange/getMangeDetail?") && url.contains("&stuNo=20250102&"));
		assertTrue(post(url, null).contains("早读迟到10分钟"));
		assertEquals(View.GONE, pushed.indexTopLayout.getVisibility());
	}

	/** Suggestions for a typed name lead to the registration page; a scanned code leads to it too. */
	@Test
	public void findsStudentByTypedNameAndByScannedCode() throws Exception {
		dygl.findViewById(R.id.index_bottom_jzhd).performClick();
		Harness.idle();
		final AutoCompleteTextView name = (AutoCompleteTextView) dygl.findViewById(R.id.id_dykf_name_et);
		// A partial name that should match exactly one student.
		name.setText("思雨");
		Harness.waitFor("suggestions", new Callable<Boolean>() {
			public Boolean call() {
				return name.getAdapter() != null && name.getAdapter().getCount() == 1;
			}
		});
		// Picking the suggestion puts the student's full name in the field before the query.
		name.setText((String) name.getAdapter().getItem(0));
		dygl.findViewById(R.id.id_dykf_name_query).performClick();
		DYKFQueryActivity query = Harness.open(Harness.nextStarted(dygl));
		String url = webUrl(query, R.id.id_web);
		assertTrue(url, url.startsWith(PAGES + "/wJRegisterAction/searchStudent?schoolcode=1001&teaId=" + MyData.stuTeaId));
		// The search result lists the student with number and class.
		assertTrue(post(url, null).contains("刘思雨（20250102，初一1班）"));

		dygl.findViewById(R.id.id_scan_btn).performClick();
		CaptureActivity scan = Harness.open(Harness.nextStarted(dygl));
		// The preview surface is a private field. Its callbacks get surfaceCreated by hand,
		// because the shadow surface never creates itself, and that is when the camera starts.
		SurfaceView preview = ReflectionHelpers.getField(scan, "surfaceView");
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		// An all-zero NV21 frame of 640x480 (460800 bytes) holds no code, so no activity starts.
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertNull("a frame without a code scans on", shadowOf(scan).getNextStartedActivity());
		shadowOf(camera).invokePreviewCallback(frame("20250103"));
		// A readable code finishes the scanner and starts the registration page for that student
		// number.
		assertTrue(scan.isFinishing());
		url = webUrl(Harness.open(shadowOf(scan).getNextStartedActivity()), R.id.id_web);
		assertTrue(url, url.startsWith(PAGES + "/selectStu/toSleStu?") && url.endsWith("&stuNo=20250103"));
	}

	/** The page's photo and voice links, then its registration: the photo and voice reach the record. */
	@Test
	public void registersViolationWithPhotoAndVoice() throws Exception {
		DYKFQueryActivity query = queryByName("刘思雨");
		WebView web = (WebView) query.findViewById(R.id.id_web);
		WebViewClient page = shadowOf(web).getWebViewClient();
		// A request for the app's local script is answered by the client itself, so a non-null
		// response is returned.
		assertNotNull(page.shouldInterceptRequest(web, "http://127.0.0.1:18080/android/app_js/app_js.js"));

		page.shouldOverrideUrlLoading(web, "app://toPhoto");
		Intent camera = shadowOf(query).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A small bitmap in the "data" extra, as a camera app returns its thumbnail.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(query).receiveResult(camera, Activity.RESULT_OK, shot);
		// After the photo, the page is told to show its photo entry.
		assertEquals("javascript:showOpen('photo')", shadowOf(web).getLastLoadedUrl());
		page.shouldOverrideUrlLoading(web, "app://openPhoto");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		page.shouldOverrideUrlLoading(web, "app://toVoice");
		Intent voice = shadowOf(query).getNextStartedActivityForResult().intent;
		// The recorder is built from the intent the page started, so it runs with the extras the
		// page supplied.
		MediaActivity recorder = Robolectric.buildActivity(MediaActivity.class, voice).setup().get();
		recorder.findViewById(R.id.id_start_btn).performClick();
		recorder.findViewById(R.id.id_end_btn).performClick();
		assertEquals("/mnt/sdcard/dy_voice.amr", shadowOf(recorder).getResultIntent().getStringExtra("filePath"));
		// the shadow recorder writes no sound: hand back a recorded file in place of the device's
		File amr = File.createTempFile("dy_voice", ".amr");
		// Writes the standard AMR file header, so the file is a valid empty AMR recording for the
		// upload.
		Files.write(amr.toPath(), "#!AMR\n".getBytes("UTF-8"));
		shadowOf(query).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra("filePath", amr.getPath()));
		assertEquals("javascript:showOpen('voice')", shadowOf(web).getLastLoadedUrl());

		// the page registers (XHR), puts the id into #stuEdLogId and goes to the success page
		final String id = new JSONObject(post(PAGES + "/wJRegisterAction/register",
				"stuNo=20250102&teaId=" + MyData.stuTeaId + "&item=%E8%BF%9F%E5%88%B0")).getString("stuEdLogId");
		String success = PAGES + "/wJRegisterAction/toRegisSuccess?stuEdLogId=" + id;
		page.shouldOverrideUrlLoading(web, success);
		assertEquals(success, shadowOf(web).getLastLoadedUrl());
		Object gethtml = shadowOf(web).getJavascriptInterface("gethtml");
		// The page calls getSource on the gethtml interface with the record id. That call starts
		// uploading the photo and the voice.
		ReflectionHelpers.callInstanceMethod(gethtml, "getSource", ReflectionHelpers.ClassParameter.from(String.class, id));
		Harness.waitFor("the upload", new Callable<Boolean>() {
			public Boolean call() {
				// Two files on the record mean both uploads reached it.
				return StubServer.find("moralRecords", "id", id).getAsJsonArray("files").size() == 2;
			}
		});
		page.onPageFinished(web, success);
		// The success page hides the top bar once it has loaded.
		assertEquals(View.GONE, query.indexTopLayout.getVisibility());
	}

	DYKFQueryActivity queryByName(String name) {
		// Idling after the tab click lets the fragment holding the name field appear.
		dygl.findViewById(R.id.index_bottom_jzhd).performClick();
		Harness.idle();
		((AutoCompleteTextView) dygl.findViewById(R.id.id_dykf_name_et)).setText(name);
		dygl.findViewById(R.id.id_dykf_name_query).performClick();
		return Harness.open(Harness.nextStarted(dygl));
	}

	static String webUrl(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	/** Lets the fragment's WebView client see its page start and finish, as the WebView would. */
	static String finishPage(Activity a, int id) {
		WebView web = (WebView) a.findViewById(id);
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return url;
	}

	/** A preview frame (NV21, 640x480) showing the QR code of text. */
	static byte[] frame(String text) throws Exception {
		// A 300x300 QR matrix, later centred in the frame.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 is a full 640x480 luminance plane followed by half as many bytes of interleaved
		// chroma: 307200 + 153600 = 460800. The chroma is left at 0.
		byte[] f = new byte[640 * 480 * 3 / 2];
		for (int i = 0; i < 640 * 480; i++) {
			// Offsets of 170 and 90 centre the 300-pixel square: (640−300)/2 and (480−300)/2.
			int x = i % 640 - 170, y = i / 640 - 90;
			// Dark modules become luminance 0 and everything else 255. The byte cast stores 255 as
			// −1, which reads back as 255 unsigned.
			f[i] = (byte) (x >= 0 && x < 300 && y >= 0 && y < 300 && m.get(x, y) ? 0 : 255);
		}
		return f;
	}

	static String post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// With a form the request becomes a POST that carries the form as its body. Without
			// one it stays a plain GET.
			if (form != null) {
				c.setDoOutput(true);
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// The \A delimiter makes the whole body a single token. An empty body throws
			// NoSuchElementException, which is then wrapped below.
			return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			// Any network or read failure fails the test, with the URL as the message.
			throw new AssertionError(url, e);
		}
	}
}
