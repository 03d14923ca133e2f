/*
 * Offers camera, image upload, text upload, link upload and cancel choices in a popup that is full
 * width and as tall as its content. The four action buttons pass clicks to the caller's listener,
 * which tells them apart by the view tapped. Cancel is handled here and only dismisses. Building
 * the popup also hides the host activity's navigation bar on API 14 and above. A release above the
 * pop_layout panel dismisses the window.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbero.superpower.R;

/**
 * 资料文件上传列表选项
 *
 */
public class MaterialUploadPopup extends PopupWindow {

    // 照相机和上传图片
    private TextView cameraButton, uploadImageButton,
                     uploadTextButton, uploadLinkButton,
                     cancelButton;
    private View contentView;

    public MaterialUploadPopup(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        
        // This changes the activity's decor view, so the navigation bar stays hidden after the
        // popup closes.
        if(Build.VERSION.SDK_INT >= 14){
            context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.stroage_popup_layout, null);
        
        cameraButton = (TextView) contentView.findViewById(R.id.btn_camera_image);
        uploadImageButton = (TextView) contentView.findViewById(R.id.btn_upload_image);
        uploadTextButton = (TextView) contentView.findViewById(R.id.btn_upload_text);
        uploadLinkButton = (TextView) contentView.findViewById(R.id.btn_upload_link);
        cancelButton = (TextView) contentView.findViewById(R.id.btn_cancel);
        
        //设置按钮事件
        cameraButton.setOnClickListener(itemsOnClick);
        uploadImageButton.setOnClickListener(itemsOnClick);
        uploadTextButton.setOnClickListener(itemsOnClick);
        uploadLinkButton.setOnClickListener(itemsOnClick);
        // Cancel never reaches itemsOnClick, so the caller is not told about a cancel.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        
        //设置弹出窗体的View
        this.setContentView(contentView);
        
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);//设置弹出窗体可点击
        // Black at alpha 0xb0 dims whatever lies behind the window.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the release position, in root-view coordinates, with the panel's top
                // edge. A release at y=50 against a top of 120 dismisses; a release at y=200 does
                // not.
                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }               
                // Every touch that reaches the root is consumed, whether or not it dismisses.
                return true;
            }
        });
    }

}
