package com.baidu.android.voicedemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 *  Voice Indicator Classes
 *
 */

public class VolumeViewer extends View {

    private Paint mPaintBlue;
    private Paint mPaintWeakBlue;

    private int mVolumeValue;

    private final int buttom = 5;

    private boolean mIsFresh = true;

    private static final String TAG = "VolumeViewer";
    private int[] mVolume = new int[77];
    Boolean isInit = true;

    public VolumeViewer(Context context) {
        super(context);
        init(context);
    }

    public VolumeViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setPaint(Context context,int color, int colortwo) {
    	mPaintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBlue.setColor(color);

		mPaintWeakBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintWeakBlue.setColor(colortwo);
    }

    private void init(Context context) {
    	mPaintWeakBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
    	mPaintWeakBlue.setColor(Color.rgb(235, 242, 248));

        mPaintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBlue.setColor(Color.rgb(210, 233, 247));

    }

    public void setVolumeValue(int volume) {
    	Log.d("VolumeViewer", "volume is "+volume);
    	mVolumeValue = volume;
        // At 96 or above, every bar is set to full height and the formula below is skipped.
        if (mVolumeValue >= 96) {
            // 全满的柱
            for (int i = 0; i <= 76; i++) {
                mVolume[i] = 100;
            }
        } else {
            // 波形总长为77个柱。前20个柱的高度由音量值算出，向第0个柱每两柱递减1，其余柱由镜像得到
            int volumeV = 0 ;

            for (int i = 19; i > -1; i--) {
                volumeV = volume - 19 - buttom
                        + (i) / 2;
                mVolume[i] = volumeV;

                if (volumeV < 0) {
                    mVolume[i] = 0;
                }
            }

            // Mirrors around bar 19: bar 20 copies bar 18 and bar 38 copies bar 0.
            for (int i = 20; i <= 38; i++) {
                mVolume[i] = mVolume[38 - i];
            }

            // Mirrors around bar 38: bar 39 copies bar 37 and bar 76 copies bar 0, filling all 77
            // bars.
            for (int i = 39; i <= 76; i++) {
                mVolume[i] = mVolume[76 - i];
            }
        }

        // A new volume resumes the redraw loop after stopFresh.
        if (!mIsFresh) {
            mIsFresh = true;
        }
        postInvalidate();
        Log.d(TAG, " mVolume:" + mVolume);
    }

    /**
     * 停止刷新界面
     */
    public void stopFresh() {
        mIsFresh = false;
    }

    /**
     * 初始化静音状态
     */
    public void mVolumeInit() {
        mVolumeValue = 100;
        isInit = true;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = this.getHeight();
        int width = this.getWidth();
        // The first frame after init draws only rows 10 to 19, then clears the flag so later
        // frames draw the volume.
        if(isInit){
            for (int i = 0; i < mVolume.length; i++) {
                for (int j = 10; j < 20; j++) {
                	if (j == 10) {
                		// Each cell is a 5 by 5 square at x = i * width / 77 and y = j * height /
                		// 20.
                		canvas.drawRect(i * width
                				/ (77),
                                + j * height / 20, i
                                * width / 77 + 5, j
                                * height / 20 + 5, mPaintBlue);
                	} else {
                		canvas.drawRect(i * width
                                / (77),
                                + j * height / 20, i
                                * width / 77 + 5, j
                                * height / 20 + 5, mPaintWeakBlue);
                	}
                }
            }
            isInit = false;
        } else {
            for (int i = 0; i < mVolume.length; i++) {
                for (int j = 0; j < 20; j++) {
                    // Row 17 is drawn in the strong colour only when the volume is 95 or more.
                    if (j == 17 && mVolumeValue >= 95) {
                        canvas.drawRect(i * width
                                / (77),
                                + j * height / 20, i
                                * width / 77 + 5, j
                                * height / 20 + 5,
                                mPaintBlue);
                    }

                    if (j > 17) {
                        canvas.drawRect(i * width
                                / (77),
                                + j * height / 20, i
                                * width / 77 + 5, j
                                * height / 20 + 5,
                                mPaintWeakBlue);
                    }

                    // A bar value v marks row v / 5, so 35 marks row 7, and the rows after it get
                    // the weak colour.
                    if (j == mVolume[i] / 5) {
                        canvas.drawRect(i * width
                                / (77),
                                + j * height / 20, i
                                * width / 77 + 5, j
                                * height / 20 + 5,
                                mPaintBlue);
                    }

                    if (j > mVolume[i] / 5) {
                        canvas.drawRect(i * width
                                / (77),
                                + j * height / 20, i
                                * width / 77 + 5, j
                                * height / 20 + 5,
                                mPaintWeakBlue);
                    }
                }
            }
            // Schedules the next frame in 10 ms until stopFresh clears the flag.
            if (mIsFresh) {
                this.postInvalidateDelayed(10);
            }
        }

    }

}
