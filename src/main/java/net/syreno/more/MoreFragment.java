/*
 * Builds the settings page and handles its seven rows: switching class, two settings screens,
 * cache cleaning, the update check, an about dialog and logout. initView wires every row to the
 * single onClick, which branches on the view id inside one try block, so a failure in any branch
 * is only logged. Cache cleaning measures two directories with size and sizeMB, then deletes the
 * ticked ones with clear. The update check runs off the main thread and posts its result back
 * through the shared handler. The alert field holds whichever dialog was built last, so that
 * dialog's own button can dismiss it.
 */
package net.syreno.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import net.syreno.AppAutoupdate.UpdateApk;
import net.syreno.AppAutoupdate.UpdateLoadApk;
import net.syreno.MainFragmentActivity;
import net.syreno.common.ActivityManager;
import net.syreno.common.BaseFragment;
import net.syreno.common.MyData;
import net.syreno.dataManager.LoginDataManager;
import net.syreno.leader.R;
import net.syreno.login.BackGroundActivity;
import net.syreno.login.ChooseUser;
import net.syreno.orm.Teacher;
import net.syreno.overwrite.MyDialog;
import net.syreno.util.QwyUtil;
import net.syreno.util.ShowImage;

/**
 * 更多：切换班级、修改密码、功能设置、清理缓存、检查更新、关于我们、退出登录
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "MoreFragment";
	private AlertDialog alert;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the update check posts its
	 * dialog work here.
	 */
	private Handler handler = new Handler();

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.index_more, null);
		// All seven rows share this listener, so adding a row means adding its id here and a
		// branch in onClick.
		int[] ids = { R.id.more_qhbj, R.id.more_xgmm, R.id.more_gngl, R.id.more_qlhc, R.id.more_jcgx, R.id.more_gywm, R.id.more_logout };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		// getInstance can give null, in which case the name view keeps its layout text; the grade
		// and class line is set either way.
		Teacher teacher = Teacher.getInstance();
		if (teacher != null) {
			((TextView) view.findViewById(R.id.more_user_name)).setText(teacher.getName());
		}
		((TextView) view.findViewById(R.id.more_class_name))
				.setText(QwyUtil.objectToString(MyData.teacher_GradeName) + QwyUtil.objectToString(MyData.teacher_ClassName));
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		try {
			int id = v.getId();
			if (id == R.id.more_qhbj) {
				// 切换班级：所带班级中选一个，模块按所选班级查询
				new ChooseUser(frgActivity, frgActivity).switchClassDialog(MyData.subject_list,
						(TextView) getView().findViewById(R.id.more_class_name));
			} else if (id == R.id.more_xgmm) {
				startActivity(new Intent(frgActivity, XGMMActivity.class));
			} else if (id == R.id.more_gngl) {
				startActivity(new Intent(frgActivity, GNGLActivity.class));
			} else if (id == R.id.more_qlhc) {
				// Both directories are final so the dialog's button deletes exactly the
				// directories whose sizes were shown.
				final File glideDir = Glide.getPhotoCacheDir(frgActivity);
				final File headDir = new File(ShowImage.getCacheUrl(frgActivity, ShowImage.HEAD_IMG_DIRECTORY));
				// Sizes are passed in megabytes rounded to two decimals. The listener reads the
				// tick images from the dialog's root view only when the button is pressed.
				alert = new MyDialog(frgActivity).cleanCache(sizeMB(glideDir), sizeMB(headDir), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 清理选中的缓存（选中时图片为icon_set_xsmm2）
						View root = view.getRootView();
						// clearMemory runs here on the main thread, as Glide requires, and empties
						// the in-memory cache before the disk directory is deleted.
						if (QwyUtil.isSameImageResource(frgActivity, (ImageView) root.findViewById(R.id.qlhc_img_wlhc), R.drawable.icon_set_xsmm2)) {
							Glide.get(frgActivity).clearMemory();
							clear(glideDir);
						}
						if (QwyUtil.isSameImageResource(frgActivity, (ImageView) root.findViewById(R.id.qlhc_img_wjhc), R.drawable.icon_set_xsmm2)) {
							clear(headDir);
						}
						alert.dismiss();
					}
				});
				alert.show();
			} else if (id == R.id.more_jcgx) {
				// isUpdate is called on a new worker thread. checkUpdate is posted back through
				// handler so any dialog it shows is built on the handler's thread. The flag
				// reaches it as the text "true" or "false".
				new Thread() {
					public void run() {
						final boolean isUp = new UpdateLoadApk(frgActivity).isUpdate();
						handler.post(new Runnable() {
							public void run() {
								new UpdateApk(frgActivity).checkUpdate(String.valueOf(isUp));
							}
						});
					}
				}.start();
			} else if (id == R.id.more_gywm) {
				// getPackageInfo can throw NameNotFoundException; the surrounding catch logs it
				// and no dialog appears.
				new MyDialog(frgActivity).getAboutUs("关于我们", QwyUtil.readBitMap(frgActivity, R.drawable.ic_launcher),
						"版本：" + frgActivity.getPackageManager().getPackageInfo(frgActivity.getPackageName(), 0).versionName,
						getString(R.string.app_name), "").show();
			} else if (id == R.id.more_logout) {
				alert = new MyDialog(frgActivity).getDialogWithTitle("退出登录", "确定退出当前账号？", "确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialog is dismissed before logout so its window does not outlive the
						// activities being closed.
						alert.dismiss();
						logout();
					}
				});
				alert.show();
			}
		} catch (Exception e) {
			Log.e(TAG, "onClick----出错", e);
		}
	}

	/** 退出登录：停止推送，清除登录信息（同修改密码后），回到登录 */
	private void logout() {
		// Stops the service whose intent MainFragmentActivity keeps in it.
		frgActivity.stopService(MainFragmentActivity.it);
		MyData.clearData(frgActivity, false);
		// 融云连接按用户建立，下次登录重新连接
		LoginDataManager.rong = null;
		ActivityManager.getInstance().cleanAllActivity();
		startActivity(new Intent(frgActivity, BackGroundActivity.class));
	}

	/**
	 * Converts bytes to megabytes rounded to two decimals. For example, 1234567 bytes is 1.17737
	 * MB; times 100 is 117.737, which rounds to 118, and 118 divided by 100 is 1.18.
	 */
	private static double sizeMB(File f) {
		return Math.round(size(f) / 1024.0 / 1024.0 * 100) / 100.0;
	}

	/**
	 * Sums file lengths recursively. A null or missing path counts as 0, and a directory whose
	 * listFiles returns null adds nothing.
	 */
	private static long size(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long s = 0;
		File[] list = f.listFiles();
		if (list != null) {
			for (File c : list) {
				s += size(c);
			}
		}
		return s;
	}

	/** 删除目录下的文件 */
	private static void clear(File dir) {
		// Deletes depth first, emptying each child before deleting it, because File.delete fails
		// on a non-empty directory. dir itself is kept, and a null dir or a plain file does
		// nothing. Failed deletes are ignored.
		File[] list = dir == null ? null : dir.listFiles();
		if (list != null) {
			for (File c : list) {
				clear(c);
				c.delete();
			}
		}
	}
}
