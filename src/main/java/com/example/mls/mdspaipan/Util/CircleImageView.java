/*
 * Draws the view's image cropped to a circle, with a ring around it. Each image setter turns its
 * input into a bitmap. setup() then rebuilds the shader, paints, rectangles and radii from that
 * bitmap and the current size, and onDraw only paints two circles from those cached values.
 * ImageView's constructor can call the setters before this class's fields are initialised, so
 * setup() defers itself through pendingSetup until the constructor sets initialized. The scale
 * type is fixed to CENTER_CROP, and the cropping itself is done by the shader matrix.
 */
package com.example.mls.mdspaipan.Util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.mls.mdspaipan.R;

public class CircleImageView extends ImageView {

    //绘制参数。
    private static final ImageView.ScaleType DEFAULT_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

    public CircleImageView(Context context) {
        this(context, null);
    }

    /**
     * 初始化自定义资源。
     * */
    public CircleImageView(Context context,  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The call goes to super because this class's own setScaleType only checks its argument
        // and never stores it.
        super.setScaleType(DEFAULT_SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

        //读取边框宽度和颜色。
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_circle_border_width, 10);
        borderColor = a.getColor(R.styleable.CircleImageView_circle_color, Color.WHITE);

        a.recycle();

        // Only from here on may setup() use the paints and rectangles; a setup requested during
        // super() was parked in pendingSetup and runs now.
        initialized = true;

        if (pendingSetup) {
            setup();
            pendingSetup = false;
        }
    }

    /**
     * 把Drawable转换为Bitmap。
     * */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        //判断类型转换。
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable already holds a bitmap, so it is used as is and nothing is drawn.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        //其他类型的Drawable绘制到新建的Bitmap上。
        try {
            Bitmap bitmap1;
            // ColorDrawables, and drawables with no intrinsic size, get a 1x1 bitmap; the shader
            // matrix later scales that single pixel over the whole circle.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap1 = Bitmap.createBitmap(1, 1, DEFAULT_CONFIG);
            } else {
                bitmap1 = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap1);//创建画布
            // Bounds must be set before draw, or the drawable paints into whatever bounds it had
            // before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap1;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void setup() {
        if (!initialized) {
            //如果没做初始化完成则先等待准备好绘制图像所需的资源。
            pendingSetup = true;
            return;
        }

        // With no bitmap there is nothing to shade, so the paints and radii keep their previous
        // values.
        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        //创建图片渲染器
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        //创建要绘制边框的渲染器。
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        //设置页面的矩形区域。
        viewRect.set(0, 0, getWidth(), getHeight());

        // The ring's radius sits half a stroke inside the edge, so the whole stroke stays within
        // the view. For a 100x80 view with a 10 px border: min((80-10)/2, (90)/2) = 35, and the
        // stroke spans radius 30 to 40 around the centre.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        // The image box is inset by the full border width on every side; the 100x80 example gives
        // 10,10 to 90,70, a box 80 wide and 60 high.
        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);

        //图片圆形半径
        circleRadius = Math.min(imageRect.height() / 2, imageRect.width() / 2);

        // This must follow the updates to bitmapWidth, bitmapHeight and imageRect above, since the
        // matrix is computed from them.
        updateShaderMatrix();

        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;

        //创建图片显示的位置转换。
        shaderMatrix.set(null);

        // Cross-multiplying compares the two aspect ratios without dividing. Example: a 200x100
        // bitmap in the 80x60 box gives 200*60 = 12000 > 80*100 = 8000. The branch fits the height
        // (scale 0.6), the scaled width is 120, and dx = (80-120)/2 = -20, so the sides are
        // cropped equally.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            //图形比显示窗口宽
            scale = imageRect.height() / bitmapHeight;

            //左右补齐的宽度。
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5F;
        } else {
            //图形比显示窗口高
            scale = imageRect.width() / bitmapWidth;

            //上下补齐的高度。
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5F;
        }

        //缩放图形到刚好显示到窗口内部。
        shaderMatrix.setScale(scale, scale);

        //调整图片到窗口中央
        shaderMatrix.postTranslate((int) (dx + 0.5F) + borderWidth, (int) (dy + 0.5F) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        // Always reports CENTER_CROP, which matches the crop that updateShaderMatrix applies
        // whatever ImageView has stored.
        return DEFAULT_SCALE_TYPE;
    }

    /**
     * 重绘页面
     * */
    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is painted, not even the border ring.
        if (getDrawable() == null) {
            return;
        }
        //绘制圆形图像。
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);
        //绘制圆形边框。
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);

    }

    /**
     * 重设组件大小。
     * */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radii and rectangles are derived from getWidth() and getHeight(), so every size change
        // has to rebuild them.
        setup();
    }

    public void setBorderColor(int color) {
        // A colour change needs only a repaint, while a width change goes through setup() because
        // the insets and both radii depend on it.
        if (color != borderColor)
        {
            borderColor = color;
            borderPaint.setColor(borderColor);
            invalidate();
        }
    }

    public void setBorderWidth(int width) {
        if (width != borderWidth)
        {
            borderWidth = width;
            setup();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = getBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = getBitmapFromDrawable(getDrawable());
        setup();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // Any other scale type throws IllegalArgumentException; CENTER_CROP passes silently, since
        // the constructor already set it through super.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * 转换的Bitmap对象。
     * */
    private Bitmap bitmap;
    /**
     * 图片显示渲染。
     * */
    private BitmapShader shader;
    /**
     * 图片宽度
     * */
    private int bitmapWidth;
    /**
     * 图片高度
     * */
    private int bitmapHeight;

    /**
     * 图片圆形的半径。
     * */
    private float circleRadius;
    /**
     * 边框线的半径。
     * */
    private float borderRadius;

    /**
     * 创建图片显示矩形
     * */
    private final RectF imageRect = new RectF() ;
    /**
     * 创建整个ImageView的显示矩形。
     * */
    private final RectF viewRect = new RectF();

    /**
     * 绘图的矩阵。
     * */
    private final Matrix shaderMatrix = new Matrix();
    /**
     * 图片画刷。
     * */
    private final Paint bitmapPaint = new Paint();
    /**
     * 边框画刷。
     * */
    private final Paint borderPaint = new Paint();

    private int borderColor = Color.WHITE;
    private int borderWidth = 10;

    /**
     * Stays false while ImageView's constructor runs, which may call the image setters before this
     * class has read its attributes.
     */
    private boolean initialized;
    private boolean pendingSetup;

}
