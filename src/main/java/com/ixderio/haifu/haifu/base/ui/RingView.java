/*
 * Draws a ring chart of up to four amounts on top of a TextView. Each share fills a wedge of an
 * outer circle, a white disc covers the centre, and a leader line, dot, label and formatted amount
 * sit beside each wedge. setFirAngle turns the amounts into percentages and primes SweepAngle, and
 * onMeasure must run first so the paint, radii, centre and pixel sizes exist. onDraw walks the
 * sectors clockwise from the top, moving the shared SweepAngle field forward so getSectorClip and
 * drawTextLine see the current sector's end angle, then sets it back. drawTextLine keeps the
 * previous label's angle in tempReduceAngle to spread crowded labels apart.
 */
package com.ixderio.haifu.haifu.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.utils.StringUtils;

public class RingView extends TextView {

    private Paint paint;
    /**
     * Label and centre-text size in pixels, read from a dimension resource in onMeasure.
     */
    private int TEXTSIZE;
    private static final int CircleColor = 0xFFFFFF00;
    private static final int RingColor = Color.parseColor("#FDB128");
    private static final int PecentColor = Color.parseColor("#F26950");
    private static final int SecPecentColor = Color.parseColor("#FC9D9A");
    private static final int ThrPecentColor = Color.parseColor("#FEC9C9");
    private static final int BackGround = Color.parseColor("#FF0000");

    /**
     * Both radii come from the measured width only; a 700 px wide view gives an outer radius of
     * 100 and an inner one of about 38.9.
     */
    private float bigRadius;
    private float smallRadius;

    private int width;
    private int height;
    private float content_X;
    private float content_Y;

    private String text;
    /**
     * Pixel offsets read from dimension resources in onMeasure, used to place the dots, labels and
     * amounts.
     */
    private int dp_5;
    private int dp_10;
    private int dp_20;
    private int dp_13;
    private int dp_2;

    /**
     * Despite the names, these hold each share as a percentage of the sum (0 to 100), not degrees;
     * onDraw multiplies by 360 / 100 to get degrees.
     */
    private float firAngle = 0;
    private float secAngle = 0;
    private float thrAngle = 0;
    private double startAmount;
    private double secAmount;
    private double thrAmount;
    private double lastAmount;
    private String startText;
    private String secText;
    private String thrText;
    private String lastText;

    /*开始角度*/
    private static final float startAngle = 270;
    /**
     * End angle of the sector being drawn, in Canvas degrees where 0 points right and values grow
     * clockwise, so 270 is the top and a full turn from there ends at 630.
     */
    private float SweepAngle = 270;
    /**
     * Angle of the most recently placed leader line, with zero meaning none yet; it is not cleared
     * between draws, so a frame's first label is compared with the previous frame's last one.
     */
    private float tempReduceAngle = 0;

    public RingView(Context context) {
        super(context);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Becomes true in initPaint; paint and geometry exist only after that.
     */
    private boolean init = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes and dimensions are captured on the first measure and again whenever the measured
        // size changes, so the radii and centre follow the final size.
        if (!init || width != getMeasuredWidth() || height != getMeasuredHeight()) {
            initPaint();
            // Each size goes through StringUtils.intFormateText and Integer.parseInt, which throws
            // NumberFormatException if the text is not a plain integer.
            TEXTSIZE = Integer.parseInt(StringUtils.intFormateText(getResources().getDimension(R.dimen.print_content_fontsize)));
            dp_5 = Integer.parseInt(StringUtils.intFormateText(getResources().getDimension(R.dimen.dialog_menu_info_edittext_margin)));
            dp_10 = Integer.parseInt(StringUtils.intFormateText(getResources().getDimension(R.dimen.ten_dimen)));
            dp_20 = Integer.parseInt(StringUtils.intFormateText(getResources().getDimension(R.dimen.dp_20)));
            dp_13 = Integer.parseInt(StringUtils.intFormateText(getResources().getDimension(R.dimen.list_white_text_icon_padding)));
            dp_2 = Integer.parseInt(StringUtils.intFormateText(getResources().getDimension(R.dimen.dp_2)));
        }
    }

    private void initPaint() {
        setPadding(0, 0, 0, 0);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(RingColor);
        // The ring is centred on the measured size, so the centre is half the width and half the
        // height.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        bigRadius = width / 7.0F;
        smallRadius = width / 18.0F;
        content_X = width / 2.0F;
        content_Y = height / 2.0F;
        this.init = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path circlePath = null;
        /*画圆*/
        paint.setColor(RingColor);
        // The outer disc is filled in the last-sector colour first, so any share not covered by a
        // wedge shows in that colour.
        circlePath = new Path();
        circlePath.reset();
        circlePath.addCircle(content_X, content_Y, bigRadius, Path.Direction.CCW);
        circlePath.close();
        canvas.drawPath(circlePath, paint);
        circlePath.reset();
        paint.setColor(0xFFFFFFFF);
        circlePath.addCircle(content_X, content_Y, smallRadius, Path.Direction.CCW);
        circlePath.close();
        canvas.drawPath(circlePath, paint);


        /*draw first sector*/
        paint.setColor(PecentColor);
        // The first sector runs from 270 to the SweepAngle primed by setFirAngle and is skipped
        // when startText is empty, though its share still offsets the later sectors.
        if (!TextUtils.isEmpty(startText)) {
            getSectorClip(canvas, startAngle, startText, StringUtils.doubleForText(startAmount));
        }
        if (secAngle != 0) {
            paint.setColor(SecPecentColor);
            float temp = SweepAngle;
            // The sector starts at the previous end saved in temp and ends at 270 plus the running
            // percentage total times 3.6; amounts 30, 20, 10, 40 give a second sector from 378 to
            // 450.
            SweepAngle = startAngle + (firAngle + secAngle) * 360 / 100;
            getSectorClip(canvas, temp, secText, StringUtils.doubleForText(secAmount));
        }
        // The third sector starts where the second ended, or where the first ended when the
        // second share is zero.
        if (thrAngle != 0) {
            paint.setColor(ThrPecentColor  );
            float temp = SweepAngle;
            SweepAngle = startAngle + (firAngle + secAngle + thrAngle) * 360 / 100;
            getSectorClip(canvas, temp, thrText, StringUtils.doubleForText(thrAmount));
        }
        /*last draw last sector*/
        paint.setColor(RingColor);
        // The last sector closes the turn at 630; with the example amounts it spans 486 to 630.
        float temp = SweepAngle;
        SweepAngle = startAngle + 360;
        if (!TextUtils.isEmpty(lastText)) {
            getSectorClip(canvas, temp, lastText, StringUtils.doubleForText(lastAmount));
        }
        // onDraw advances SweepAngle in place, so it is restored to the first sector's end for the
        // next draw to start from the same state.
        SweepAngle = startAngle + firAngle * 360 / 100;
        circlePath.reset();
        // The white inner disc is drawn again because the wedges meet at the centre and would
        // cover the first one.
        paint.setColor(0xFFFFFFFF);
        circlePath.addCircle(content_X, content_Y, smallRadius, Path.Direction.CCW);
        circlePath.close();
        canvas.drawPath(circlePath, paint);

        if (text != null) {
            // The green fake-bold style and size stay on the shared paint after this; the baseline
            // sits at half the height.
            paint.setColor(0xFF00FF00);
            paint.setFakeBoldText(true);
            paint.setTextSize(TEXTSIZE);

            canvas.drawText(text, width / 4, height / 2, paint);
        }

    }

    /**
     * Builds a new anti-aliased paint in stroke style on each call.
     */
    private Paint setPaintForLineText() {
        Paint lineTextPaint = new Paint();
        lineTextPaint.setAntiAlias(true);
        lineTextPaint.setStyle(Paint.Style.STROKE);
        return lineTextPaint;
    }

    /**
     * Fills, in the paint's current colour, a triangle from the centre to the rim points at
     * startAngle and SweepAngle plus the outer arc between them, then labels the sector; the
     * parameter startAngle hides the constant of the same name.
     */
    private void getSectorClip(Canvas canvas, float startAngle, String text, String amount) {
        Path clipPath = new Path();
        clipPath.moveTo(content_X, content_Y);
        clipPath.lineTo((float) (content_X + bigRadius * Math.cos(startAngle * Math.PI / 180)), (float) (content_Y + bigRadius * Math.sin(startAngle * Math.PI / 180)));
        clipPath.lineTo((float) (content_X + bigRadius * Math.cos(SweepAngle * Math.PI / 180)), (float) (content_Y + bigRadius * Math.sin(SweepAngle * Math.PI / 180)));

        clipPath.close();
        RectF clipRectf = new RectF(content_X - bigRadius, content_Y - bigRadius, content_X + bigRadius, content_Y + bigRadius);
        // The arc sweeps clockwise by the difference of the two angles; 270 to 378 sweeps 108
        // degrees.
        clipPath.addArc(clipRectf, startAngle, SweepAngle - startAngle);
        canvas.drawPath(clipPath, paint);
        drawTextLine(canvas, paint, startAngle, text, amount);

    }

    /**
     * 绘制文字连接线
     *
     * @param canvas
     * @param paint
     * @param firClipAngle
     * @param text
     * @param amount
     */
    private void drawTextLine(Canvas canvas, Paint paint, float firClipAngle, String text, String amount) {
        float initAngle = (SweepAngle - firClipAngle) / 2 + firClipAngle;// 计算线绘制角度，也就是初始角度
        // Default length of the horizontal part of the leader, half the sum of the radii.
        float xLen = (bigRadius + smallRadius) / 2;
        // A midpoint within 5 degrees of the right-hand horizontal is nudged 15 degrees away from
        // it, or kept with a shorter line if the nudge would leave the sector; a sector from 340
        // to 375 has midpoint 357.5, which moves to 342.5 with length (bigRadius + smallRadius) /
        // 3.
        if (Math.abs(initAngle - 360) < 5) {
            if (initAngle - 360 < 0) {
                initAngle = initAngle - 15;
                if (initAngle <= firClipAngle) {
                    xLen = (bigRadius + smallRadius) / 4;
                    initAngle += 15;
                } else {
                    xLen = (bigRadius + smallRadius) / 3;
                }

            } else {
                initAngle += 15;
                if (initAngle >= SweepAngle) {
                    initAngle = initAngle - 15;
                    xLen = (bigRadius + smallRadius) / 4;
                } else {
                    xLen = (bigRadius + smallRadius) / 3;
                }
            }
        }
        // The radial part runs from the rim out to bigRadius + smallRadius along the chosen angle.
        float initLineX = (float) (content_X + (bigRadius) * Math.cos(initAngle * Math.PI / 180));
        float initLineY = (float) (content_Y + (bigRadius) * Math.sin(initAngle * Math.PI / 180));
        float LastLineX = (float) (content_X + (bigRadius + smallRadius) * Math.cos(initAngle * Math.PI / 180));
        float LastLineY = (float) (content_Y + (bigRadius + smallRadius) * Math.sin(initAngle * Math.PI / 180));
        //判断相邻百分比是否比较小，如是则相应调整线及文字位置
        if (tempReduceAngle != 0 && Math.abs(initAngle - tempReduceAngle) < 30 && (initAngle - tempReduceAngle) != 0) {
            // Near the right (360) or left (540) horizontal the end drops by dp_20 and the line
            // lengthens; near the bottom (450) or top (630) only the line lengthens; elsewhere
            // both apply.
            if (Math.abs(initAngle - 360) < 30 || Math.abs(initAngle - 540) < 30) {
                LastLineY = LastLineY + dp_20;
                xLen = bigRadius + smallRadius;
            } else if (Math.abs(initAngle - 450) < 30 || Math.abs(initAngle - 630) < 30) {
                xLen = bigRadius + smallRadius * 2 + dp_20;
            } else {
                LastLineY = LastLineY + dp_20;
                xLen = bigRadius + smallRadius * 2 + dp_20;
            }
        }
        // Recorded after any adjustment so the next sector's label is compared with this one.
        tempReduceAngle = initAngle;


        canvas.drawLine(initLineX, initLineY, LastLineX, LastLineY, paint);
        // Angles strictly between 270 and 450 lie on the right half, so the line, dot and text
        // extend rightward; the example midpoints 324 and 414 go right, 468 and 558 go left.
        if (initAngle > 270 && initAngle < 450) {
            canvas.drawLine(LastLineX, LastLineY, LastLineX + xLen, LastLineY, paint);
            // The style and colour changes stay on the shared paint; onDraw sets the colour again
            // before each sector, and the style is already FILL there.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(LastLineX + xLen, LastLineY, dp_2, paint);
            paint.setColor(getResources().getColor(R.color.content_font_color));
            paint.setTextSize(TEXTSIZE);
            if (!TextUtils.isEmpty(text)) {
                canvas.drawText(text, LastLineX + xLen + dp_5, LastLineY + dp_5, paint);
            }
            // Just above the bottom on the right (420 up to 450) the amount is placed above the
            // line instead of below, keeping it clear of the ring.
            if (initAngle < 450 && initAngle >= 420) {
                if (!TextUtils.isEmpty(amount)) {
                    paint.setColor(getResources().getColor(R.color.statistic_black_textcolor));
                    canvas.drawText(amount, LastLineX + xLen + dp_5, LastLineY - dp_10, paint);
                }
            } else {
                if (!TextUtils.isEmpty(amount)) {
                    paint.setColor(getResources().getColor(R.color.statistic_black_textcolor));
                    canvas.drawText(amount, LastLineX + xLen + dp_5, LastLineY + dp_20, paint);
                }
            }

        } else {
            canvas.drawLine(LastLineX, LastLineY, LastLineX - xLen, LastLineY, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(LastLineX - xLen, LastLineY, dp_2, paint);
            paint.setColor(getResources().getColor(R.color.content_font_color));
            paint.setTextSize(TEXTSIZE);
            int textLenth = 0;
            if (!TextUtils.isEmpty(text)) {
                // Left-side text must end before the dot, so its width is estimated as characters
                // times dp_13 rather than measured.
                textLenth = text.length() * dp_13;
                canvas.drawText(text, LastLineX - xLen - textLenth - dp_5, LastLineY + dp_5, paint);
            }
            // Just past the bottom on the left (450 up to 480) the amount goes above the line,
            // mirroring the right-hand case.
            if (initAngle < 480 && initAngle >= 450) {
                if (!TextUtils.isEmpty(amount)) {
                    paint.setColor(getResources().getColor(R.color.statistic_black_textcolor));
                    canvas.drawText(amount, LastLineX - xLen - textLenth - dp_5, LastLineY - dp_10, paint);
                }
            } else {
                if (!TextUtils.isEmpty(amount)) {
                    paint.setColor(getResources().getColor(R.color.statistic_black_textcolor));
                    canvas.drawText(amount, LastLineX - xLen - textLenth - dp_5, LastLineY + dp_20, paint);
                }
            }
        }
    }

    /**
     * Fills a white wedge of the inner circle from startAngle to the current SweepAngle with the
     * same construction as getSectorClip but without a label, so its result depends on SweepAngle
     * at call time.
     */
    private void getSmallSectorClip(Canvas canvas, float startAngle) {
        paint.setColor(0xFFFFFFFF);
        Path smallClipPath = new Path();
        smallClipPath.moveTo(content_X, content_Y);
        smallClipPath.lineTo((float) (content_X + smallRadius * Math.cos(startAngle * Math.PI / 180)), (float) (content_Y + smallRadius * Math.sin(startAngle * Math.PI / 180)));
        smallClipPath.lineTo((float) (content_X + smallRadius * Math.cos(SweepAngle * Math.PI / 180)), (float) (content_Y + smallRadius * Math.sin(SweepAngle * Math.PI / 180)));
        smallClipPath.close();
        RectF smallClipRectf = new RectF(content_X - smallRadius, content_Y - smallRadius, content_X + smallRadius, content_Y + smallRadius);
        smallClipPath.addArc(smallClipRectf, startAngle, SweepAngle - startAngle);
        canvas.drawPath(smallClipPath, paint);
    }

    /**
     * Stores four amounts as percentages of their sum and primes SweepAngle to the end of the
     * first sector. Example: amounts 30, 20, 10, 40 give firAngle 30, secAngle 20, thrAngle 10, so
     * SweepAngle = 270 + 30 * 360 / 100 = 378. If all four amounts are zero, every percentage is
     * zero and the last sector takes the whole ring. The last share is not stored; it is whatever
     * remains up to a full turn.
     */
    public void setFirAngle(double startAmount, String startText, double secAmount, String secText, double thrAmount, String thrText, double lastAmount, String lastText) {
        double sum = startAmount + secAmount + thrAmount + lastAmount;
        if (sum == 0) sum = 1;
        this.firAngle = (float) (startAmount / sum * 100);
        this.secAngle = (float) (secAmount / sum * 100);
        this.thrAngle = (float) (thrAmount / sum * 100);
        SweepAngle = startAngle + firAngle * 360 / 100;
        this.startAmount = startAmount;
        this.secAmount = secAmount;
        this.thrAmount = thrAmount;
        this.lastAmount = lastAmount;
        this.startText = startText;
        this.secText = secText;
        this.thrText = thrText;
        this.lastText = lastText;
    }

    /**
     * This overloads TextView's setText rather than replacing it: a String argument selects this
     * method, which only stores the centre text for onDraw and does not call invalidate.
     */
    public void setText(String text) {
        this.text = text;
    }
}
