/*
 * Shows a JPEG image scaled to fit and centred in the view, with a four-cornered area over it
 * whose numbered corner handles the user drags with one or two fingers. It then sends the original
 * JPEG bytes and the corners, in original-image pixels, to PaceDetectPaper.WarpManualJpegMemory.
 * setImage decodes the bytes. resetData runs from setImage and whenever onMeasure sees a new size:
 * it swaps the bitmap for a scaled copy, sets the shared scale and centring offsets, and has
 * computeVertices lay out a default rectangle. Corner points and hit boxes are kept in
 * scaled-image pixels; drawing and touch code add the offsets, and doWarpTransform divides by the
 * scale.
 */
package com.fendedex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class PaceManualDetectionView extends ImageView 
{
	public static final int VERTEX_SHAPE_OVAL = 0;
	public static final int VERTEX_SHAPE_SQUARE = 1;
	public static final int VERTEX_SHAPE_ROUNDSQUARE = 2;
	
	private Context context;
	/**
	 * Half the side of each corner hit box, in pixels; init replaces this default with 50 dp
	 * converted to pixels.
	 */
	private int vertexRadius = 70;
		
	/**
	 * Corners in scaled-image pixels, top-left, top-right, bottom-right, bottom-left as
	 * computeVertices builds them; vertexRects holds the box around each at the same index, and
	 * dragging moves both together.
	 */
	private ArrayList vertices = null;
	private ArrayList vertexRects = null;
	
	private Bitmap bitmap = null;
	private int viewWidth = 0;
    private int viewHeight = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Displayed size over original size; resetData makes scaleX and scaleY equal.
     */
    private float scaleX = 0.0f;
    private float scaleY = 0.0f;
    /**
     * Left and top margins that centre the scaled bitmap in the view, added to image coordinates
     * to get view coordinates.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Where the finger holding draggedIndex was last seen; each move applies only the change since
     * this point.
     */
    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;
    private float lastTouch2X = 0.0f;
    private float lastTouch2Y = 0.0f;
    /**
     * Index of the corner held by the first finger, or -1 for none; draggedIndex2 does the same
     * for the second finger.
     */
    private int draggedIndex = -1;
    private int draggedIndex2 = -1;

    private Rect destRect = null;
	private Path polygonPath = null;
	private Path ovalPath = null;
	private Paint areaPaint = null;
	private Paint vertexPaint = null;
	private Paint textPaint = null;

	private GestureDetector gestureDetector = null;
	/**
	 * Undecoded bytes from setImage, kept so onMeasure can rescale from full resolution and
	 * doWarpTransform can send the original image.
	 */
	private byte[] imageBytes = null;
	
	/**
	 * Returns null when no image is set; otherwise returns the native call's result. It reads four
	 * vertices, so the view must have been laid out.
	 */
	public byte[] doWarpTransform()
	{		
		byte[] outArray = null;
		
		if(imageBytes != null && imageBytes.length > 0) 
		{
			int[] leftvertexX = new int[4];
			int[] leftvertexY = new int[4];
			
			// Dividing by the scale maps a corner back to original pixels, truncating: x 500 at
			// scale 0.36 becomes 1388.
			for(int i=0;i<4;i++)
			{
				leftvertexX[i] = (int)(((PointF)vertices.get(i)).x / scaleX);
				
				leftvertexY[i] = (int)(((PointF)vertices.get(i)).y / scaleY);

			}
			
			outArray = PaceDetectPaper.WarpManualJpegMemory(imageBytes.length
																													,0
																													,0
																													,imageBytes
																													,7
																													,leftvertexX[0],leftvertexY[0]
																													,leftvertexX[1],leftvertexY[1]
																													,leftvertexX[2],leftvertexY[2]
																													,leftvertexX[3],leftvertexY[3]
																													,1020
																													,632
																													,100);
		}
		
		return outArray;
	}
	
	public boolean setImage(byte[] byteArray)
	{
		// The old bitmap is released before decoding, so a failed decode leaves the view with no
		// bitmap and nothing drawn.
		if (this.bitmap != null) 
		{
	    	this.bitmap.recycle();
	    	this.bitmap = null;
        }
			
		this.bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		if (this.bitmap == null)
		{
			postInvalidate();
			return false;
		}
		
		// imageBytes changes only after a successful decode.
		this.imageBytes	= byteArray;
        // Before the first measure resetData returns early, and onMeasure does the layout later.
        resetData();
		postInvalidate();
		
		return true;
	}
	
	/* 拍照畫面角落框大小設定*/
	public void setVertexShapeRadius(int radius)
	{
		// The new radius reaches the hit boxes only when computeVertices next rebuilds them, on a
		// resize, a new image or a double tap.
		this.vertexRadius = dpToPx(this.context, radius);	
		invalidate();
	}

	public void setVertexShapeColor(int color)
	{
		this.vertexPaint.setColor(color);
		invalidate();
	}
	
	public void setDetectionAreaColor(int color)
	{
		this.areaPaint.setColor(color);
		invalidate();
	}

	public void setVertexShapeTextColor(int color)
	{
		this.textPaint.setColor(color);
		invalidate();
	}

    public PaceManualDetectionView(Context context)
    {
        super(context);
        init(context);
    }

    public PaceManualDetectionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PaceManualDetectionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The spec sizes are taken whatever their mode, so the view fills the space offered.
        int viewW = View.MeasureSpec.getSize(widthMeasureSpec);
        int viewH = View.MeasureSpec.getSize(heightMeasureSpec);
        
        setMeasuredDimension(viewW, viewH);
        if (viewW != this.viewWidth || viewH != this.viewHeight)
        {
            this.viewWidth = viewW;
            this.viewHeight = viewH;
            // The current bitmap is a copy scaled for the old size, so the original bytes are
            // decoded again rather than scaling the copy a second time.
            if (this.bitmap != null && this.imageBytes != null)
            {
                Bitmap orig = BitmapFactory.decodeByteArray(this.imageBytes, 0, this.imageBytes.length);
                if (orig != null)
                {
                    this.bitmap.recycle();
                    this.bitmap = orig;
                }
            }
            // Any size change puts the corners back to the default rectangle, dropping the user's
            // edits.
            resetData();
        } 
    }

    public boolean onTouchEvent(MotionEvent event)
    {    	
    	int fingerNum = event.getPointerCount();		/* 接觸螢幕手指數目*/  
		// Touches with more than two fingers are consumed and ignored.
		if(fingerNum > 2) 
			return true;
		
    	// A double tap is handled by the detector and goes no further.
    	if (this.gestureDetector.onTouchEvent(event))
			return true;

		float x0 			= -1.0f;
		float y0 			= -1.0f;
		float x1 			= -1.0f;
		float y1 			= -1.0f;
    	
		int indexPoint 	= event.getActionIndex();			/* 觸碰點index*/
		int pointerID 		= event.getPointerId(indexPoint);	/* 觸碰點ID*/
		
		x0 		= event.getX(0);	
		y0		= event.getY(0);	
		// x1 stays -1 unless a second pointer is tracked: either two fingers are down, or only the
		// finger with id 1 remains after the first lifted, and then it sits at index 0.
		if(fingerNum == 2)
		{
			x1		= event.getX(1);	
			y1		= event.getY(1);	
		}
		else if(fingerNum == 1)
		{
			if(pointerID == 1)
			{
				x1		= event.getX(0);	
				y1		= event.getY(0);	
			}
		}
		
		switch(event.getAction() & MotionEvent.ACTION_MASK)
		{ 			
			case MotionEvent.ACTION_MOVE:
			{
				// The view-coordinate change equals the image-coordinate change, because the
				// offsets are fixed during a drag.
				float dx = x0 - this.lastTouchX;
				float dy = y0 - this.lastTouchY;
				PointF pointF;

				if(draggedIndex >= 0) 
				{
					RectF rectF = (RectF) vertexRects.get(draggedIndex);
					pointF = new PointF(dx, dy);
					rectF.offset(pointF.x, pointF.y);
					((PointF) vertices.get(draggedIndex)).offset(pointF.x, pointF.y);
					this.lastTouchX = x0;
					this.lastTouchY = y0;
				}
				
				// Covers both two-finger moves and a lone remaining second finger, which still
				// drives draggedIndex2.
				if((x1 >= 0) && (y1 >= 0))
				{
					dx = x1 - this.lastTouch2X;
					dy = y1 - this.lastTouch2Y;
					
					if(draggedIndex2 >= 0) 
					{
						RectF rectF = (RectF) vertexRects.get(draggedIndex2);
						pointF = new PointF(dx, dy);
						rectF.offset(pointF.x, pointF.y);
						((PointF) vertices.get(draggedIndex2)).offset(pointF.x, pointF.y);
						this.lastTouch2X = x1;
						this.lastTouch2Y = y1;
					}					
				}
				
				invalidate();
				break;
			}
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{

				// Every down, including a second finger's, repeats the hit test for both fingers
				// from their current positions.
				draggedIndex = -1;
				draggedIndex2 = -1;
				RectF rectF;
				
				// The -1 checks keep the first matching box, so where boxes overlap the lower
				// index wins.
				for(int cnt = 0; cnt < vertexRects.size(); cnt++)
				{ 
					rectF = new RectF((RectF) vertexRects.get(cnt));
					rectF.left += 0;
					// Hit boxes are in image coordinates and touches in view coordinates, so the
					// copy is shifted before the test.
					rectF.offset(this.offsetX, this.offsetY);
					if(rectF.contains(x0, y0) && draggedIndex == -1)
					{
						this.lastTouchX = x0;
						this.lastTouchY = y0;
						draggedIndex = cnt;
					}
					
					if((x1 >= 0) && (y1 >= 0))
					{
						if(rectF.contains(x1, y1) && draggedIndex2 == -1)
						{
							this.lastTouch2X = x1;
							this.lastTouch2Y = y1;
							draggedIndex2 = cnt;
						}						
					}
				}
				return true;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			{
				Log.i("PACE_LOG_AFFINE","touch index = " + indexPoint + "  touch id = " + pointerID);
				
				// Pointer id 0 is the first finger and releases draggedIndex; id 1 releases
				// draggedIndex2.
				if(pointerID == 0)
				{
					draggedIndex = -1;
				}
				
				if(pointerID == 1)
				{
					draggedIndex2 = -1;
				}
				return true;
			}
		}
	
		// Actions not handled above, such as a cancel, go to ImageView.
		return super.onTouchEvent(event);
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow()
    {
    	Log.i("PACE_LOG_AFFINE","PaceManualDetectionView release....");
		if (this.bitmap != null) 
		{
	    	this.bitmap.recycle();
	    	this.bitmap = null;
        }
		
        // After this the view needs a new setImage before it can draw again. The paints keep
        // their colours and fill style across Paint.reset.
        imageBytes = null;
		vertices.clear();
		vertexRects.clear();
		int areaColor = this.areaPaint.getColor();
		int vertexColor = this.vertexPaint.getColor();
		this.areaPaint.reset();
		this.areaPaint.setStyle(Paint.Style.FILL);
		this.areaPaint.setColor(areaColor);
		this.vertexPaint.reset();
		this.vertexPaint.setStyle(Paint.Style.FILL);
		this.vertexPaint.setColor(vertexColor);
		this.polygonPath.reset();
		this.ovalPath.reset();   		   	
		invalidate();

    	
        super.onDetachedFromWindow();
    }

    protected void onDraw(Canvas canvas)
    {
		// Without a bitmap nothing is drawn, so the corner lists are not read.
		if (this.bitmap != null) 
		{	
			// The destination matches the scaled bitmap's size, so drawBitmap only positions it.
			destRect.left 	= this.offsetX;
			destRect.top 		= this.offsetY;
			destRect.right	= this.offsetX + this.imageWidth;
			destRect.bottom = this.offsetY + this.imageHeight;
							
		    canvas.drawBitmap(this.bitmap, null, destRect, null);

            int cnt = this.vertices.size();
            int offsetX = this.offsetX;
            int offsetY = this.offsetY;

            this.polygonPath.reset();
            
            // Closing back to vertex 0 gives the filled area; the path is built in image
            // coordinates, then shifted into view coordinates.
            this.polygonPath.moveTo(1.0f * ((PointF) vertices.get(0)).x, 1.0f * ((PointF) vertices.get(0)).y);
            for(int i = 1; i < cnt; i++)
            {
                 this.polygonPath.lineTo(1.0f * ((PointF) vertices.get(i)).x, 1.0f * ((PointF) vertices.get(i)).y);
            }
            this.polygonPath.lineTo(1.0f * ((PointF) vertices.get(0)).x, 1.0f * ((PointF) vertices.get(0)).y);
            this.polygonPath.offset(offsetX, offsetY);
            canvas.drawPath(this.polygonPath, this.areaPaint);

            offsetX = this.offsetX;
            offsetY = this.offsetY;
            RectF rectF = new RectF();
            
            this.ovalPath.reset();
            for(int i = 0; i < cnt; i++)
            {            	
                RectF m_r = (RectF)this.vertexRects.get(i);
                rectF.left = 1.0f * m_r.left;
                rectF.top = 1.0f * m_r.top;
                rectF.right = 1.0f * m_r.right;
                rectF.bottom = 1.0f * m_r.bottom;
                
                rectF.offset(offsetX, offsetY);
                canvas.drawOval(rectF, this.vertexPaint);
                
                // With centre alignment x is the box centre; subtracting half of descent plus
                // ascent, which is negative, lowers the baseline so the digit's middle sits on the
                // box centre.
                int startx = (int) rectF.left + (int) (rectF.width() / 2.0f);
                int starty = (int) (rectF.bottom - (rectF.height() / 2.0f)
                        - (this.textPaint.descent() + this.textPaint.ascent()) / 2.0f);
                canvas.drawText(Integer.toString(i + 1), startx, starty,  this.textPaint);                  
            }
		}
    }

    private void init(Context context)
    {
        this.context = context;
        vertices = new ArrayList();
        vertexRects = new ArrayList();

        destRect = new Rect();		    
		polygonPath = new Path();
        ovalPath = new Path();

		areaPaint = new Paint();
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(Color.argb(70, 0, 204, 255));
        
        vertexPaint = new Paint();
        vertexPaint.setStyle(Paint.Style.FILL);
        vertexPaint.setColor(Color.argb(130, 0, 0, 255));
        
        textPaint = new Paint();
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        
        this.gestureDetector = new GestureDetector(context, new DoubleTapListener());
        vertexRadius = dpToPx(context, 50);
    	this.dpToPx(context, 10);
        return;
    }

    private void resetData()
    {
    	Log.i("info","resetData start \n");
        // Scaling needs both a measured size and a decoded bitmap.
        if ((this.viewWidth <= 0) || (this.viewHeight <= 0) || (this.bitmap == null)) 
        	return;
        
		this.imageWidth             = this.bitmap.getWidth();		
		this.imageHeight            = this.bitmap.getHeight();		

        // Both scales take the smaller ratio, so the image keeps its proportions. For a 1080x1920
        // view and a 3000x4000 image, both are 0.36.
        scaleX = ((float)this.viewWidth / (float) this.imageWidth);
        scaleY = ((float)this.viewHeight / (float) this.imageHeight);
		if(scaleX > scaleY)
			scaleX = scaleY;
		else
			scaleY = scaleX;
		
		Bitmap src = this.bitmap;
		float dx = scaleX;
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        
		Matrix m = new Matrix();  
        m.postScale(dx, scaleY);
        scaleX = dx;
        
        // The full-size bitmap is replaced by one at display size, so imageWidth and imageHeight
        // then hold displayed pixels.
        Bitmap dst = Bitmap.createScaledBitmap(src,(int) (srcW * dx),(int) (srcH *  scaleY), true);
        src.recycle();
        src = null;
        					
		this.bitmap = dst;	
		this.imageWidth = this.bitmap.getWidth();
		this.imageHeight = this.bitmap.getHeight();
        // With a 1080x1920 view and 3000x4000 image scaled to 1080x1440, offsetX is 0 and offsetY
        // is 240.
        this.offsetX = (this.viewWidth - this.imageWidth) / 2;
        this.offsetY = (this.viewHeight - this.imageHeight) / 2;
        
        Log.i("info","corner count = " + Integer.toString(vertices.size()) + "\n");
    	computeVertices(false);
    	Log.i("info","resetData finish \n");
    }
	
    private void computeVertices(boolean redraw)
    {
    	 this.vertices.clear();
		 final int CAM_WIDTH 	= 1020;
		 final int CAM_HEIGHT	= 632;
        
    	 // The default box is 70% of the image width, with height in the 1020:632 ratio plus 15
    	 // pixels. For a 1080x1440 image: width 756, height 468+15=483, top-left at (162, 478).
    	 int startWidth = this.imageWidth;
    	 startWidth = (int) (startWidth * 0.7F);
         int startHeight = startWidth * CAM_HEIGHT / CAM_WIDTH + 15;
        
         int startX = (this.imageWidth - startWidth) / 2;
         int startY = (this.imageHeight - startHeight) / 2;
        
         PointF vertex = new PointF();
         vertex.x = startX;
         vertex.y = startY;
         vertices.add(vertex);
        
         vertex = new PointF();
         vertex.x = startX + startWidth;
         vertex.y = startY;
         vertices.add(vertex);

         vertex = new PointF();
         vertex.x = startX + startWidth;
         vertex.y = startY + startHeight;
         vertices.add(vertex);
        
         vertex = new PointF();
         vertex.x = startX;
         vertex.y = startY + startHeight;
         vertices.add(vertex);
     
    	 RectF rectF = null;
         this.vertexRects.clear();
         // Each hit box is a square of side twice vertexRadius centred on its corner, drawn by
         // onDraw as a circle.
         for(int i = 0; i < vertices.size(); i++)
         {
           float m_f1  = ((PointF) vertices.get(i)).x;
           float m_f2  = ((PointF) vertices.get(i)).y;
           rectF = new RectF();
           rectF.left = m_f1 - this.vertexRadius;
           rectF.top = m_f2 - this.vertexRadius;
           rectF.right = m_f1 + this.vertexRadius;
           rectF.bottom = m_f2 + this.vertexRadius;
        	   
           vertexRects.add(rectF);
         }
         if(redraw)
        	 postInvalidate();
    }
    
	private static int dpToPx(Context context, int dp)
	{
		// Converts with the screen density and truncates: 50 dp at density 3.0 gives 150 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

    /**
     * Returning true from onDoubleTap makes gestureDetector report the event as handled.
     */
    final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
    {
		private PaceManualDetectionView outer;

		private DoubleTapListener()
		{
			super();
			this.outer = PaceManualDetectionView.this;
		}
		
		public final boolean onDoubleTap(MotionEvent e)
		{
			// A double tap puts the default rectangle back and posts a redraw.
			this.outer.computeVertices(true);
			return true;
		}
	}
}
