/*
 * Lets a teacher compose and publish a school notice with a title, a body with a live character
 * count, up to nine images shown in a grid, receivers picked on a separate screen, and an optional
 * SMS reminder. Images and receivers come back through startActivityForResult. onActivityResult
 * keeps the image paths in mSelectPath and mirrors them into the static Bimp.tempSelectBitmap list
 * that GridAdapter draws. It also stores the receiver maps and sets sendTarget. The top-right
 * confirm button validates the input and posts the publish runnable to a background HandlerThread,
 * which runs from construction until onDestroy. The runnable compresses the images, splits the
 * receivers by role and level through ReceiverClassify, and submits everything via
 * SchoolNoticeDataManager.addXXTZ.
 */
package net.syreno.xxtz;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.syreno.common.ActivityManager;
import net.syreno.common.MyData;
import net.syreno.common.MyToast;
import net.syreno.common.PublicTopActivity;
import net.syreno.dataManager.SchoolNoticeDataManager;
import net.syreno.leader.R;
import net.syreno.multiimageselector.Bimp;
import net.syreno.multiimageselector.ImageItem;
import net.syreno.multiimageselector.MultiImageSelectorActivity;
import net.syreno.orm.Contact;
import net.syreno.orm.Teacher;
import net.syreno.util.PictureUtil;
import net.syreno.util.QwyUtil;

/**
 * 学校通知发布
 */
public class SchoolNoticePublish extends PublicTopActivity {
    protected EditText txtEditTextTitle;
    protected EditText txtEditTextDetails;
    protected RadioGroup txtRadioGroup;
    private int txtRadioGroupId;
    protected RadioButton txtRadioButtonAll;
    private int txtRadioButtonAllId;
    protected RadioButton txtRadioButtonJz;
    private int txtRadioButtonJzId;
    protected RadioButton txtRadioButtonXs;
    private int txtRadioButtonXsId;
    protected TextView txtTextViewDetailsShu;
    protected TextView txtTextViewXzr;
    private LinearLayout layoutChooseReceivers;
    private CheckBox cbBjggSmsRemind;
    String[] fileName1;

    /**
     * Receivers returned by the chooser screen. ReceiverClassify filters its keys by substring,
     * and its size is the number of selected people shown to the user.
     */
    private Map<String, String> receiversMap = new HashMap<String, String>();
    /**
     * Handed to the chooser together with receiversMap and replaced by the map the chooser
     * returns; this screen only carries it back and forth.
     */
    private Map<String, Boolean> receiversTempMap = new HashMap<String, Boolean>();
    protected GridView imgGridView;
    private GridAdapter adapter;
    protected String TAG = "BJGGFBActivity";
    /**
     * Stays empty until receivers have been chosen, and onClick will not publish while it is
     * empty; a receiver result sets it to "other".
     */
    protected String sendTarget = "";
    /**
     * Request codes that let onActivityResult tell the image picker's result from the receiver
     * chooser's.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int SELECT_RECEIVERS = 2;
    /**
     * Null until the first image pick. It is kept in the same order as Bimp.tempSelectBitmap so
     * that a delete at index i removes the matching entry from both lists.
     */
    private ArrayList<String> mSelectPath;
    private ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
    private ProgressDialog progressDialog;
    /**
     * Background thread for publishing; because there is one looper, posted publishes run one
     * after another and off the main thread.
     */
    private HandlerThread handlerThread = new HandlerThread(
            "SchoolNoticePublish");
    private int txtEditTextTitleId = R.id.bjgg_fb_title;
    private int txtEditTextDetailsId = R.id.bjgg_fb_details;
    private int bimapId = R.drawable.icon_addpic_unfocused;
    private int txtTextViewDetailsShuId = R.id.bjgg_fb_details_shu;
    private int txtTextViewXzrId = R.id.bjgg_fb_xzr;
    private int imgGridViewId = R.id.bjgg_fb_img;
    private int layoutChooseReceiversId = R.id.layout_choose_receivers;
    private int cbBjggSmsRemindId = R.id.cb_bjgg_sms_remind;

    /**
     * Static placeholder bitmap, decoded from bimapId in onCreate.
     */
    public static Bitmap bimap;
    private Teacher teacher;
    Handler subThreadHandler;

    /**
     * The thread is started before getLooper is called, because HandlerThread.getLooper returns
     * null for a thread that is not alive and the handler would then have no looper.
     */
    public SchoolNoticePublish() {
        handlerThread.start();
        teacher = Teacher.getInstance();
        subThreadHandler = new Handler(handlerThread.getLooper());
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
            super.onCreate(savedInstanceState);
            initWidget();
            initListener();
            txtTopTitle.setText("发布公告");
            txtTopRight.setVisibility(View.VISIBLE);
            txtTopRight.setText("确认");
            bimap = BitmapFactory.decodeResource(getResources(), bimapId);
            // The selected-image list is static, so it is cleared here; otherwise images from an
            // earlier visit would show up in the grid.
            Bimp.tempSelectBitmap.clear();
            Init();
            ActivityManager.getInstance().addActivity(this);
            // Starts each screen with an empty receiver selection.
            receiversMap = new HashMap<String, String>();
        } catch (Exception e) {
            Log.e(TAG, "onCreate----报错", e);
        }
	}

    @Override
    protected void onRestart() {
        // The grid is refreshed when the screen comes back; onActivityResult refreshes it too, since
        // newer platforms deliver the result after onRestart.
        adapter.notifyDataSetChanged();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Ends the publish thread's looper; quit drops any runnable still queued that has not
        // started.
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        // Layout for this screen, supplied to PublicTopActivity through this override.
        return R.layout.index_school_notice_publish;
    }

    /**
     * Builds the image grid. A click opens the multi-image selector only on the trailing "add"
     * tile, whose position equals the number of selected images; image tiles ignore clicks.
     */
    public void Init() {
        imgGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        imgGridView.setAdapter(adapter);
        imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Example: with three images, positions 0 to 2 are images and position 3 is the
                // add tile that opens the selector.
                if (position == Bimp.tempSelectBitmap.size()) {
                    Intent intent = new Intent(SchoolNoticePublish.this,
                            MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                    // 最大可选择图片数量
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
                    // 选择模式（单选、多选）
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                    // 默认选择
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        // The current paths are passed as the default selection so that the picker
                        // shows them as chosen; its result then replaces the whole list.
                        intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mSelectPath);
                    }
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
    }
	
	/**
	 * Finds the input views and keeps the body counter in step with the text. Typing 25 characters
	 * shows "25/300". The counter changes only after an edit, so the layout supplies its first
	 * text.
	 */
	private void initWidget() {
	    txtEditTextTitle = (EditText) findViewById(txtEditTextTitleId);
	    txtEditTextDetails = (EditText) findViewById(txtEditTextDetailsId);
	    txtTextViewDetailsShu = (TextView) findViewById(txtTextViewDetailsShuId);
	    txtTextViewXzr = (TextView) findViewById(txtTextViewXzrId);
	    imgGridView = (GridView) findViewById(imgGridViewId);
	    cbBjggSmsRemind = (CheckBox) findViewById(cbBjggSmsRemindId);
	    layoutChooseReceivers = (LinearLayout) findViewById(layoutChooseReceiversId);
	    
	    txtEditTextDetails.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                txtTextViewDetailsShu.setText(new StringBuilder(String.valueOf(s.length())).append("/300").toString());
            }
        });
    }
    /**
     * The top-right image uses this activity's onClick. The receiver row opens the chooser with
     * both current maps so that an earlier selection can be shown again; both maps are HashMaps,
     * so the Serializable cast holds.
     */
    private void initListener() {
        try {
            imgTopRight.setOnClickListener(this);
            layoutChooseReceivers.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent(SchoolNoticePublish.this,
                			SchoolNoticeChooseReceiversActivity.class);
                	Bundle bundle = new Bundle();
                	bundle.putSerializable("receiversTempMap", (Serializable) receiversTempMap);
                	bundle.putSerializable("receiversMap", (Serializable) receiversMap);
                	intent.putExtras(bundle);
                    startActivityForResult(intent, SELECT_RECEIVERS);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initListener----报错", e);
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_IMAGE:
            if (resultCode == RESULT_OK) {
                mSelectPath = data
                        .getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                Bimp.tempSelectBitmap.clear();
                for (String selectPath: mSelectPath) {
                    Bimp.tempSelectBitmap.add(new ImageItem(selectPath));
                }
                adapter.notifyDataSetChanged();
            }
            break;
        case SELECT_RECEIVERS:
        	if (resultCode == RESULT_OK) {
        		receiversTempMap.clear();
        		receiversMap.clear();
        		// Both maps are replaced by the chooser's versions. The count shown is the size of
        		// receiversMap: five entries gives "已选择5人".
        		Bundle bundle = data.getExtras();
        		receiversTempMap = (Map<String, Boolean>) bundle.getSerializable("receiversTempMap");
        		receiversMap = (Map<String, String>) bundle.getSerializable("receiversMap");
        		int selectNum = receiversMap.size();
        		MyToast.showMyToast(SchoolNoticePublish.this, "已选择" + selectNum + "人");
        		txtTextViewXzr.setText("已选择" + selectNum + "人");
        		sendTarget = "other";
        	}
        	break;
        default:
            break;
        }
    }

    /*********************************** 监听方法 *******************************************************/

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (imgTopLeftId == id) {
                finish();
            } else if (txtTopRightId == id) {
                if (QwyUtil.isNullAndEmpty(txtEditTextTitle.getText())) {
                    MyToast.showMyToast(SchoolNoticePublish.this, "标题不能为空!!");
                } else if (QwyUtil.isNullAndEmpty(txtEditTextDetails.getText())) {
                    MyToast.showMyToast(SchoolNoticePublish.this, "内容不能为空!!");
                } else if (QwyUtil.isNullAndEmpty(sendTarget)) {
                    // 未选择接收人时不发布
                } else {
                    progressDialog = ProgressDialog.show(
                            SchoolNoticePublish.this, null, "正在发布,请稍候...");
                    subThreadHandler.post(runnableSchoolNoticePublish);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "onClick----报错", e);
        }
    }

    /**
     * Runs on the HandlerThread. It reads the form, fixes reOutId and isDel to "0" and imagesId to
     * empty, and sets ifSendSms to "1" only when the SMS box is ticked. It builds nine receiver
     * maps, one for each of the three roles at each of the three levels. Each non-empty selected
     * path is compressed through PictureUtil.saveSmallAndReturnPath with argument 40, and the
     * resulting files are uploaded. An "end" value of "ok" shows the message and closes the
     * screen; any other value only shows the message. The dialog is dismissed in finally, whatever
     * the outcome.
     */
    private Runnable runnableSchoolNoticePublish = new Runnable() {
        
        @Override
        public void run() {
            Map<String, Object> valMap = new HashMap<String, Object>();
            // Replaced by the map that addXXTZ returns; a thrown exception skips the toast and
            // only logs.
            valMap.put(MyData.MSG_TYPE, "runnableSchoolNoticePublish");
            try {
            	String schoolcode = MyData.SCHOOL_CODE;
            	String title = txtEditTextTitle.getText().toString();
                String details = txtEditTextDetails.getText().toString();
                String outId = teacher.getId();//老师id
                String reOutId = "0";
                String isDel = "0";
                String ifSendSms = "0";
                if (cbBjggSmsRemind.isChecked()) {
                	ifSendSms = "1";
				}
                String imagesId = "";
            	Map<String ,String> teaSelectedClass = ReceiverClassify(TEACHER, LEVEL_CLASS);//选择的老师班级
            	Map<String ,String> jzSelectedClass = ReceiverClassify(PARENT, LEVEL_CLASS);//选择的家长班级
            	Map<String ,String> stuSelectedClass = ReceiverClassify(STUDENT, LEVEL_CLASS);//选择的学生班级
            	Map<String ,String> teaSelectedGrade = ReceiverClassify(TEACHER, LEVEL_GRADE);//选择的老师年级
            	Map<String ,String> jzSelectedGrade = ReceiverClassify(PARENT, LEVEL_GRADE);//选择的家长年级
            	Map<String ,String> stuSelectedGrade = ReceiverClassify(STUDENT, LEVEL_GRADE);//选择的学生年级
            	Map<String ,String> teaSelectedDivision = ReceiverClassify(TEACHER, LEVEL_DIVISION);//选择的老师学部
            	Map<String ,String> jzSelectedDivision = ReceiverClassify(PARENT, LEVEL_DIVISION);//选择的家长学部
            	Map<String ,String> stuSelectedDivision = ReceiverClassify(STUDENT, LEVEL_DIVISION);//选择的学生学部
            	List<File> fileList = new ArrayList<File>();
            	if(!QwyUtil.isNullAndEmpty(mSelectPath)){
            		for(String smallPath: mSelectPath){
            			if(!QwyUtil.isNullAndEmpty(smallPath)){
            				File file = new File(PictureUtil.saveSmallAndReturnPath(smallPath, 40));
            				fileList.add(file);
            			}
            		}
            	}
                valMap = SchoolNoticeDataManager.addXXTZ(schoolcode, reOutId, sendTarget, title, details, isDel, outId, ifSendSms, imagesId, fileList, teaSelectedClass,
                		jzSelectedClass, stuSelectedClass, teaSelectedGrade, jzSelectedGrade, stuSelectedGrade, teaSelectedDivision, jzSelectedDivision, stuSelectedDivision);
                Object end = valMap.get("end");
                Object message = valMap.get("message");
                if ("ok".equals(end)) {
                    MyToast.showMyToast(SchoolNoticePublish.this, message
                            + "");
                    finish();
                } else {
                    MyToast.showMyToast(SchoolNoticePublish.this, message
                            + "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "runnableSchoolNoticePublish---异常", e);
            } finally {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
            }
        }
    };
    
	/**
	 * Role and level words that ReceiverClassify looks for as substrings inside receiversMap keys.
	 */
	private final String TEACHER = "老师";
	private final String PARENT = "家长";
	private final String STUDENT = "学生";
	private final String LEVEL_DIVISION = "学部";
	private final String LEVEL_GRADE = "年级";
	private final String LEVEL_CLASS = "班级";
	
	/*
	 *  <br>用于对选择的receiversMap进行细分，以便用于接口请求
	 *  <br>如receiversMap中要拿出“班级”中（“老师”/“家长”/“学生”）<br>
	 *  ReceiverClassify(TEACHER, LEVEL_CLASS);（"老师","班级"）用于拿出选择的老师的班级<br>
	 *  ReceiverClassify(STUDENT, LEVEL_GRADE);（"学生"，"年级"）用于拿出选择的学生的年级
	 */
	private Map<String, String> ReceiverClassify(String receiverType, String level){
		String keyTemp;
		Map<String, String> receiversGather = null;
			if (QwyUtil.isNullAndEmpty(this.receiversMap)) {
			} else {
				receiversGather = new HashMap<String, String>();
				Set<String> keys = this.receiversMap.keySet();
				for (String key: keys) {
					keyTemp = key;
					if (keyTemp.contains(receiverType) && keyTemp.contains(level)) {
						receiversGather.put(key, this.receiversMap.get(key));
					}
				}
			}
		return receiversGather;
	}

    @SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        private int selectedPosition = -1;

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One cell per image plus the add tile, capped at nine: four images give five cells,
            // while nine images give nine cells and no add tile.
            return (Bimp.tempSelectBitmap.size() == 9) ? 9 : (Bimp.tempSelectBitmap
                    .size() + 1);
        }


        @Override
        public Object getItem(int arg0) {
            return null;
        }


        @Override
        public long getItemId(int arg0) {
            return 0;
        }


        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }


        public int getSelectedPosition() {
            return selectedPosition;
        }


        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.delete = (ImageView) convertView.findViewById(R.id.multi_image_selector_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This is the add tile; it shows the placeholder and hides the delete icon that a
            // recycled image cell may still show.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.delete.setVisibility(View.GONE);
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // An image cell shows the ImageItem's bitmap and a visible delete icon.
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
                holder.delete.setVisibility(View.VISIBLE);
                // The position is captured for the delete click. Removing the same index from
                // mSelectPath and Bimp.tempSelectBitmap keeps the two lists aligned, and the
                // refresh rebinds the later cells one position lower. Any exception is logged.
                final int index = position;
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        try {
                            mSelectPath.remove(index);
                            Bimp.tempSelectBitmap.remove(index);
                            GridAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e(TAG, "GridAdapter--onClick----报错", e);
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Cached child views stored on the cell via setTag, so recycled cells skip findViewById.
         */
        public class ViewHolder {
            public ImageView image;
            public ImageView delete;
        }

    }
    
}
