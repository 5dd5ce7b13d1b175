/*
 * Builds a toolbar from a shared layout and shows or fills its parts from XML attributes. All
 * constructors lead into initView. It reads the attributes, inflates the bar, makes the requested
 * pieces visible, sets the texts and backgrounds, and inserts the bar into this LinearLayout.
 * Callers then reach the buttons and the right-side text through the getters to attach listeners
 * or change them.
 */
package cneb.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.Tools;

public class CustomToolBar extends LinearLayout {
    private Button mLeftBtn;
    private TextView mRightBtn;
    private LinearLayout mllRightBtn;
    private TextView mRightTv;
    private LinearLayout mLlRightTv;

    private Boolean isLeftBtnVisible;
    private int leftResId;
    private Boolean isLeftTvVisible;
    private String leftTvText;
    private Boolean isRightBtnVisible;
    private int rightResId;
    private Boolean isRightTvVisible;
    private String rightTvText;
    private Boolean isTitleVisible;
    private String titleText;
    private int backgroundResId;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Each call inflates and adds another copy of the bar, so it runs once from the constructor.
     * Boolean flags default to false, and resource ids default to -1, which marks an attribute as
     * not set.
     */
    public void initView(AttributeSet attrs) {
        // Attribute indices follow the order declared in R.styleable.CustomToolBar
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomToolBar);
        isLeftBtnVisible = typedArray.getBoolean(R.styleable.CustomToolBar_leftBtnShow, false);
        leftResId = typedArray.getResourceId(R.styleable.CustomToolBar_leftBtnSrc, -1);
        isLeftTvVisible = typedArray.getBoolean(R.styleable.CustomToolBar_leftTvShow, false);
        if (typedArray.hasValue(R.styleable.CustomToolBar_leftTvText)) {
            leftTvText = typedArray.getString(R.styleable.CustomToolBar_leftTvText);
        }
        isRightBtnVisible = typedArray.getBoolean(R.styleable.CustomToolBar_rightBtnShow, false);
        rightResId = typedArray.getResourceId(R.styleable.CustomToolBar_rightBtnSrc, -1);
        isRightTvVisible = typedArray.getBoolean(R.styleable.CustomToolBar_rightTvShow, false);
        if (typedArray.hasValue(R.styleable.CustomToolBar_rightTvText)) {
            rightTvText = typedArray.getString(R.styleable.CustomToolBar_rightTvText);
        }
        isTitleVisible = typedArray.getBoolean(R.styleable.CustomToolBar_titleShow, false);
        if (typedArray.hasValue(R.styleable.CustomToolBar_titleText)) {
            titleText = typedArray.getString(R.styleable.CustomToolBar_titleText);
        }
        backgroundResId = typedArray.getResourceId(R.styleable.CustomToolBar_toolbarBg, -1);
        // All reads must happen before recycle, because the TypedArray cannot be used after it is
        // returned.
        typedArray.recycle();
        // The layout is inflated with no parent, so its root's own layout_ attributes are not
        // applied. addView later gives it this LinearLayout's default params.
        View barLayoutView = View.inflate(getContext(), R.layout.layout_common_toolbar, null);
        mLeftBtn = (Button) barLayoutView.findViewById(R.id.toolbar_left_btn);
        TextView leftTv = (TextView) barLayoutView.findViewById(R.id.toolbar_left_tv);
        TextView titleTv = (TextView) barLayoutView.findViewById(R.id.toolbar_title_tv);
        mllRightBtn = (LinearLayout) barLayoutView.findViewById(R.id.llRigthBtn);
        mRightBtn = (TextView) barLayoutView.findViewById(R.id.toolbar_right_btn);
        mRightTv = (TextView) barLayoutView.findViewById(R.id.toolbar_right_tv);
        mLlRightTv = (LinearLayout) barLayoutView.findViewById(R.id.llRightTv);
        RelativeLayout barRlyt = (RelativeLayout) barLayoutView.findViewById(R.id.toolbar_content_rlyt);

        // The flags only switch pieces on; when a flag is false, the visibility declared in the
        // layout stays.
        if (isLeftBtnVisible) {
            mLeftBtn.setVisibility(VISIBLE);
        }
        if (isLeftTvVisible) {
            leftTv.setVisibility(VISIBLE);
        }
        if (isRightBtnVisible) {
            mRightBtn.setVisibility(VISIBLE);
        }
        if (isRightTvVisible) {
            mLlRightTv.setVisibility(VISIBLE);
            mRightTv.setVisibility(VISIBLE);
        }
        if (isTitleVisible) {
            titleTv.setVisibility(VISIBLE);
        }
        // The texts are set even when the XML left them out; a null string makes a TextView show
        // nothing.
        leftTv.setText(leftTvText);
        mRightTv.setText(rightTvText);
        titleTv.setText(titleText);
        if (leftResId != -1) {
            mLeftBtn.setBackgroundResource(leftResId);
        }
        if (rightResId != -1) {
            mRightBtn.setBackgroundResource(rightResId);
        }
        // Only whether toolbarBg is present matters: the bar always gets the appThemBg color, not
        // the referenced resource.
        if (backgroundResId != -1) {
            barRlyt.setBackgroundColor(Tools.getColor(getContext(), R.color.appThemBg));
        }
        // Index 0 places the bar ahead of any child this layout already holds.
        addView(barLayoutView, 0);
    }

    /**
     * The getters return views from the inflated bar, which are assigned once the constructor
     * finishes.
     */
    public Button getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public LinearLayout getLLRightBtn() {
        return mllRightBtn;
    }

    public TextView getRightTv() {
        return mRightTv;
    }

    public LinearLayout getllRightTv() {
        return mLlRightTv;
    }
}
