/*
 * Builds a wrap-sized popup menu with three department actions whose clicks all go to one listener
 * supplied by the caller. The constructor inflates the layout, wires the listeners, then
 * configures the window. Afterwards check_show_button decides which buttons are visible and what
 * the first button says.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbero.superpower.R;

public class GroupDepartPopupWindow extends PopupWindow {
    private TextView setDepartmentButton, addMemberButton, fourthButton, quitDepartmentButton;
    private View menuView;
    private boolean flagOne = false, flagTwo = false, flagThree = false;
    private LayoutInflater layoutInflater;

    public GroupDepartPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Order matters: initViews fills menuView and the button fields that setClickListeners and
        // setupPopupWindow dereference, and it needs layoutInflater from the line above.
        initViews();
        setClickListeners(itemsOnClick);
        setupPopupWindow();
    }

    /**
     * Type "2" ignores all three flags: only the first button is shown, relabelled as the dissolve
     * action. Any other type restores the settings label and shows each button only when its flag
     * is true, so a later call undoes an earlier type "2" layout.
     */
    public void check_show_button(boolean set_department, boolean add_member, boolean quit_department, String type) {
        if ("2".equals(type)) {
            addMemberButton.setVisibility(View.GONE);
            quitDepartmentButton.setVisibility(View.GONE);
            setDepartmentButton.setVisibility(View.VISIBLE);
            setDepartmentButton.setText("解散社团");
        } else {
            setDepartmentButton.setText("部门设置");
            if (set_department) {
                setDepartmentButton.setVisibility(View.VISIBLE);
            } else {
                setDepartmentButton.setVisibility(View.GONE);
            }
            if (add_member) {
                addMemberButton.setVisibility(View.VISIBLE);
            } else {
                addMemberButton.setVisibility(View.GONE);
            }
            if (quit_department) {
                quitDepartmentButton.setVisibility(View.VISIBLE);
            } else {
                quitDepartmentButton.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        menuView = layoutInflater.inflate(R.layout.item_group_depart_set_pop, null);
        setDepartmentButton = (TextView) menuView.findViewById(R.id.group_depart_set);
        addMemberButton = (TextView) menuView.findViewById(R.id.group_depart_delete_meb);
        quitDepartmentButton = (TextView) menuView.findViewById(R.id.group_depart_exit);
    }

    private void setClickListeners(View.OnClickListener itemsOnClick) {
        setDepartmentButton.setOnClickListener(itemsOnClick);
        addMemberButton.setOnClickListener(itemsOnClick);
        quitDepartmentButton.setOnClickListener(itemsOnClick);
    }

    private void setupPopupWindow() {
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // The background colour is fully transparent, so only the inflated layout itself is
        // visible around the buttons.
        ColorDrawable dw = new ColorDrawable(0x0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }


}
