/*
 * A four-value editor, each value 0 to 100, drawn as a filled quadrilateral whose corners sit on
 * the vertical and horizontal lines through the view's centre. Each setter turns its value into a
 * corner position in pUp, pDown, pLeft or pRight. onDraw copies those into the move points and
 * draws the shape, unless startMoveThread's worker is walking the move points out from the centre.
 * A press near a corner selects it and drags clamp it to its half-axis. The release turns the
 * corners back into values for AbilityValueChangeListener and reports the press and release x to
 * AbilityFixPagerScrollListener.
 */
package com.prirefen.fitnesschair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AbilityView extends View{
	
	// 四个角：点
	Point pUp;
	Point pDown;
	Point pLeft;
	Point pRight;	
	/**
	 * moveUp to moveRight are the corners actually drawn; outside the animation onDraw copies them
	 * from the targets pUp to pRight each frame, during it the worker steps them toward those
	 * targets.
	 */
	Point moveUp;
	Point moveDown;
	Point moveLeft;
	Point moveRight;
	
	// 圆心
	int centerX;
	int centerY;
	
	// 四个方向：力量
	int abilityUp;
	/**
	 * The last value set or computed on release, 0 to 100, as the fraction of the half-axis from
	 * the centre outward.
	 */
	int abilityDown;
	int abilityLeft;
	int abilityRight;
	
	// 改变值后创建接口
	AbilityValueChangeListener avcListener;
	
	// 画笔
	Paint bgPaint;
	Paint linePaint;
	Paint circleWhitePaint;
	Paint circleWhite2Paint;
	Paint circlePaint;
	
	Path linePath;
	Path bgPath;
	
	// 移动线程
	boolean isMoveThread;
	
	// 是否触摸
	boolean isTouch;
	
	// 手指落点
	int touchX;
	int touchY;
	/**
	 * x of the latest release and press, handed to fixScoll.
	 */
	int touchUp;
	int touchDown;
	// 选择方向
	int selectDir;
	
	// 比例
	private final int PERCENT = 100; 
	/**
	 * Values for selectDir; SELECT_NO means no corner is being dragged and no white marker is
	 * drawn.
	 */
	private final int SELECT_UP = 1;
	private final int SELECT_DOWN = 2;
	private final int SELECT_LEFT = 3;
	private final int SELECT_RIGHT = 4;
	private final int SELECT_NO = 0;
	// 触摸半径
	private final int TOUCH_R = 30;	
	
	// 背景填充
	RadialGradient radialGradient = null;
	private int[] color = new int[]{Color.GREEN, Color.GRAY, Color.MAGENTA, Color.RED, Color.WHITE};	
	int colorC = 0xff979390;
	int colorG = Color.BLACK;	
	
	// 上下左右边距
	int padding = 6;
	
	// 手指是否滑动完成，这时候滑动页面
	boolean isMoveDone = false;
	
	// 上下左右是否可以让指针挪动（相反就是四个方向达到最大人，再多就不能再按小人）
	boolean upCanMove = true;
	boolean downCanMove = true;
	boolean leftCanMove = true;
	boolean rightCanMove = true;
	
	// fix Scroll
	AbilityFixPagerScrollListener fixScrollListener;
	
	/**
	 * Every constructor runs init, so the points exist before any setter, which writes straight
	 * into pUp and the others.
	 */
	public AbilityView(Context context) {
		super(context);
		init();
	}
	
	public AbilityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AbilityView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}	
	
	// 四个方向小人是否可以动
	public boolean isUpCanMove() {
		return upCanMove;
	}
	public void setUpCanMove(boolean upCanMove) {
		this.upCanMove = upCanMove;
	}
	public boolean isDownCanMove() {
		return downCanMove;
	}
	public void setDownCanMove(boolean downCanMove) {
		this.downCanMove = downCanMove;
	}
	public boolean isLeftCanMove() {
		return leftCanMove;
	}
	public void setLeftCanMove(boolean leftCanMove) {
		this.leftCanMove = leftCanMove;
	}
	public boolean isRightCanMove() {
		return rightCanMove;
	}
	public void setRightCanMove(boolean rightCanMove) {
		this.rightCanMove = rightCanMove;
	}

	// 四个方向的能力，可以外部传入值（K）
	public void setAbilityUp(int abilityUp) {
		// Maps 0–100 onto the span between the top padding and the centre. For example, centerY
		// 206, padding 6 and value 25 give y = 6 + 200*75/100 = 156. Values set before the first
		// layout are placed again in onSizeChanged, once the centre is known.
		this.abilityUp = abilityUp;
		pUp.x = centerX;
		pUp.y = padding + (centerY - padding) * (PERCENT - abilityUp)/PERCENT;
		// While a finger is down the redraw is left to onTouchEvent, which invalidates on each
		// move.
		if (!isTouch) {
			invalidate();
		}
	}
	/**
	 * Mirror of setAbilityUp below the centre: 0 puts the corner on the centre, and centerY 206
	 * with value 50 gives y = 206 + 200*50/100 = 306.
	 */
	public void setAbilityDown(int abilityDown) {
		this.abilityDown = abilityDown;
		pDown.x = centerX;
		pDown.y = centerY + (centerY - padding) * (abilityDown)/PERCENT;	
		if (!isTouch) {
			invalidate();
		}
	}
	/**
	 * Value 100 puts the corner at x = padding, 0 on the centre.
	 */
	public void setAbilityLeft(int abilityLeft) {
		this.abilityLeft = abilityLeft;
		pLeft.x = padding + (centerX - padding) * (PERCENT - abilityLeft)/PERCENT;	
		pLeft.y = centerY;
		if (!isTouch) {
			invalidate();
		}
	}
	public void setAbilityRight(int abilityRight) {
		this.abilityRight = abilityRight;
		pRight.x = centerX + (centerX - padding) * abilityRight/PERCENT;
		pRight.y = centerY;
		if (!isTouch) {
			invalidate();
		}
	}
	
	// 初始化
	private void init(){
		isTouch = false;
		pUp = new Point();
		pDown = new Point();
		pLeft = new Point();
		pRight = new Point();
		
		moveDown = new Point();
		moveUp = new Point();
		moveLeft = new Point();
		moveRight = new Point();

		// 背景
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(Color.parseColor("#9520F024"));
		
		// 四周阴影连线
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.parseColor("#20F024"));
		linePaint.setStrokeWidth(2);
		
		// 四角小方块（上下左右，那个小块）
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.parseColor("#20F024"));
		circlePaint.setStrokeWidth(2);		
		
		circleWhitePaint = new Paint();
		circleWhitePaint.setStyle(Paint.Style.FILL);
		circleWhitePaint.setColor(Color.parseColor("#FFFFFF"));
		circleWhitePaint.setStrokeWidth(1);
		
		circleWhite2Paint = new Paint();
		circleWhite2Paint.setStyle(Paint.Style.FILL);
		circleWhite2Paint.setColor(Color.parseColor("#FFFFFF"));
		circleWhite2Paint.setAlpha(80);
		circleWhite2Paint.setStrokeWidth(1);
		
		linePath = new Path();
		bgPath = new Path();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-running the setters rescales every corner to the new size, since each keeps its value
		// and recomputes the pixel position from it.
		centerX = w/2;
		centerY = h/2;
		setAbilityUp(abilityUp);
		setAbilityDown(abilityDown);
		setAbilityLeft(abilityLeft);
		setAbilityRight(abilityRight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		paint.setColor(colorC);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		
	    // The centre is set on each layout (onSizeChanged) and refreshed on every draw; the setters
	    // and the touch clamping read the latest value.
	    centerX = this.getWidth()/2;
	    centerY = this.getHeight()/2;	
	    
	    // 四个点，上下左右
	    if (!isMoveThread) {
			// Without the animation the drawn corners follow the targets exactly; during it they
			// are left to the worker, so the shape grows from the centre.
			moveDown.set(pDown.x, pDown.y);
			moveLeft.set(pLeft.x, pLeft.y);
			moveRight.set(pRight.x, pRight.y);		
			moveUp.set(pUp.x, pUp.y);
		}
	    
	    // 连接四个点，阴影线
	    linePath.moveTo(moveUp.x, moveUp.y);
		linePath.lineTo(moveLeft.x, moveLeft.y);
		linePath.lineTo(moveDown.x, moveDown.y);
		linePath.lineTo(moveRight.x, moveRight.y);
		linePath.close();
		canvas.drawPath(linePath, linePaint);	
		
		// The paths are fields reused every frame, so each is reset after drawing; otherwise the
		// next frame would append to the old outline.
		linePath.reset();
	    
	    // 四点组成的背景
		bgPath.moveTo(moveUp.x, moveUp.y);
		bgPath.lineTo(moveLeft.x, moveLeft.y);
		bgPath.lineTo(moveDown.x, moveDown.y);
		bgPath.lineTo(moveRight.x, moveRight.y);
		bgPath.close();
		canvas.drawPath(bgPath, bgPaint);
		bgPath.reset();
		
	    // 四个边框小点
		canvas.drawCircle(moveUp.x, moveUp.y, 8, circlePaint);
		canvas.drawCircle(moveLeft.x, moveLeft.y, 8, circlePaint);
		canvas.drawCircle(moveDown.x, moveDown.y, 8, circlePaint);
		canvas.drawCircle(moveRight.x, moveRight.y, 8, circlePaint);
		// The white marker is drawn at the target point being dragged, and only when that
		// direction may move.
		if(selectDir != SELECT_NO){
			switch (selectDir) {
			case SELECT_UP:
				// 小人可以动
				if (upCanMove) {
					// 小白点（手指滑动那个点）
					canvas.drawCircle(pUp.x, pUp.y, 12, circleWhitePaint);
					canvas.drawCircle(pUp.x, pUp.y, 20, circleWhite2Paint);
				}
				break;
			case SELECT_DOWN:
				if (downCanMove) {
					canvas.drawCircle(pDown.x, pDown.y, 12, circleWhitePaint);
					canvas.drawCircle(pDown.x, pDown.y, 20, circleWhite2Paint);
				}
				break;
			case SELECT_LEFT:
				if (leftCanMove) {
					canvas.drawCircle(pLeft.x, pLeft.y, 12, circleWhitePaint);
					canvas.drawCircle(pLeft.x, pLeft.y, 20, circleWhite2Paint);
				}
				break;
			case SELECT_RIGHT:
				if (rightCanMove) {
					canvas.drawCircle(pRight.x, pRight.y, 12, circleWhitePaint);
					canvas.drawCircle(pRight.x, pRight.y, 20, circleWhite2Paint);
				}
				break;			
			default:
				break;
			}
		}
	}
	
	boolean isCanMove = false;
	/**
	 * Handler() with no looper binds to the thread that creates the view; overriding
	 * dispatchMessage makes every message from the worker, whatever its what, end in invalidate on
	 * that thread rather than on the worker.
	 */
	Handler updateHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			invalidate();
		};
	};
	
	/**
	 * Collapses all four drawn corners onto the centre and starts a worker that moves them back
	 * out to the targets; it reads centerX and centerY, so it belongs after layout.
	 */
	public void startMoveThread(){
		moveDown.set(centerX, centerY);
		moveLeft.set(centerX, centerY);
		moveRight.set(centerX, centerY);
		moveUp.set(centerX, centerY);
		isMoveThread = true;
		invalidate();
		new Thread(new moveThread()).start();
	}
	
	class moveThread implements Runnable{

		@Override
		public void run() {
			// Loops every 50 ms until stopMoveThread clears the flag, even after every corner has
			// reached its target, posting a redraw each tick.
			while (isMoveThread) {
				movePoint(moveLeft, pLeft);
				movePoint(moveRight, pRight);
				movePoint(moveUp, pUp);
				movePoint(moveDown, pDown);
				updateHandler.sendEmptyMessage(0);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	public void stopMoveThread(){
		isMoveThread = false;
	}
	/**
	 * Steps startP one pixel per axis toward endP, so a corner 150 px from its target needs 150
	 * ticks, about 7.5 s at 50 ms each; an axis already equal stays put.
	 */
	public void movePoint(Point startP, Point endP) {
		if (startP.x > endP.x) {
			startP.x -= 1;
		} else if (startP.x < endP.x) {
			startP.x += 1;
		} else {
			startP.x = endP.x;
		}
		if (startP.y > endP.y) {
			startP.y -= 1;
		} else if (startP.y < endP.y) {
			startP.y += 1;
		} else {
			startP.y = endP.y;
		}
	}	
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the press selects a corner; later moves keep this selection even if the finger
			// leaves the hit box.
			selectDir = getSelectDirection(touchX, touchY);
			touchDown = touchX;
			isMoveDone = false;
			isTouch = true;
			// When the press misses every corner isCanMove stays false, so moves are ignored and
			// nothing is redrawn.
			if(selectDir != SELECT_NO)
				isCanMove = true;
		}
		if (isCanMove) {
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				switch (selectDir) {
				case SELECT_UP:
					if(upCanMove) {
						// The up corner is kept between the top edge and the centre: below the
						// centre it sticks to the centre, above the view it snaps to y 5.
						if (touchY < centerY) {
							pUp.y = touchY;
						} else {
							pUp.y = centerY;
						}
						if (touchY < 0) {
							pUp.y = 5;
						}
					} else {
						// A locked direction returns at once, skipping the redraw for this move.
						return true;
					}			
					break;
				case SELECT_DOWN:
					if(downCanMove) {
						if (touchY > centerY) {
							pDown.y = touchY;
						} else {
							pDown.y = centerY;
						}
						// centerY * 2 is the view height as of the last layout or draw.
						if (touchY > centerY * 2) {
							// Dragging past the bottom edge parks the corner 5 px above it.
							pDown.y = centerY * 2 - 5;
						}
					} else {
						return true;
					}					
					break;
				case SELECT_LEFT:
					if(leftCanMove) {
						if (touchX < centerX) {
							pLeft.x = touchX;
						} else {
							pLeft.x = centerX;
						}
						if (touchX < 0) {
							pLeft.x = 5;
						}
					} else {
						return true;
					}					
					break;
				case SELECT_RIGHT:
					if(rightCanMove) {
						if (touchX > centerX) {
							pRight.x = touchX;
						} else {
							pRight.x = centerX;
						}
						// Past the right edge the corner parks 5 px inside it.
						if (touchX > centerX * 2 - 5) {
							pRight.x = centerX * 2 - 5;
						}
					} else {
						return true;
					}					
					break;			
				default:
					break;
				} 
			}
			invalidate();
		}
		// A cancel (a parent takes the gesture) ends the drag as a release does.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Clearing the selection stops onDraw from drawing the marker.
			isCanMove = false;
			isTouch = false;
			touchUp = touchX;
			selectDir = SELECT_NO;
			isMoveDone = true;
			// The ability fields are recomputed only when a value listener is set; otherwise they
			// keep the values last given to the setters.
			if (avcListener != null && isMoveDone) {
				// Inverts the setter formulas: pUp.y 156 with centerY 206 and padding 6 gives 100
				// - (150*100)/200 = 25; integer division on both sides can leave a value one off
				// from the one set.
				abilityUp = PERCENT - ((pUp.y - padding) * PERCENT) / (centerY - padding);
				abilityDown = ((pDown.y - centerY) * PERCENT) / (centerY - padding);
				abilityLeft = PERCENT - ((pLeft.x - padding) * PERCENT) / (centerX - padding);
				abilityRight = ((pRight.x - centerX) * PERCENT) / (centerX - padding);
				avcListener.valueChange(abilityUp, abilityDown, abilityLeft, abilityRight);
			}
			Log.d("fix scroll","yes!");
			// Called on every release or cancel, whether or not a corner was dragged.
			if(fixScrollListener != null)
				fixScrollListener.fixScoll(touchDown,touchUp);
		}
		return true;
	}
	
	// 手指落点触摸范围，选择方向
	private int getSelectDirection(int touchX, int touchY){
		// Each corner owns a 60 px square, TOUCH_R either side, tested up, down, left, right with
		// the first hit winning, so when all values are 0 and all corners sit on the centre a
		// press there selects up.
		if(touchX > pUp.x - TOUCH_R && touchX < pUp.x + TOUCH_R 
			&& touchY > pUp.y - TOUCH_R && touchY < pUp.y + TOUCH_R){
			return SELECT_UP;
		} else if(touchX > pDown.x - TOUCH_R && touchX < pDown.x + TOUCH_R 
				&& touchY > pDown.y - TOUCH_R && touchY < pDown.y + TOUCH_R){
			return SELECT_DOWN;
		} else if(touchX > pLeft.x - TOUCH_R && touchX < pLeft.x + TOUCH_R 
				&& touchY > pLeft.y - TOUCH_R && touchY < pLeft.y + TOUCH_R){
			return SELECT_LEFT;
		} else if(touchX > pRight.x- TOUCH_R && touchX < pRight.x + TOUCH_R 
				&& touchY > pRight.y - TOUCH_R && touchY < pRight.y + TOUCH_R) {
			return SELECT_RIGHT;
		}
		return SELECT_NO;
	}
	
	/*----------------------Listener-------------------*/
	public void setAbAbilityValueChangeListener(AbilityValueChangeListener abavcListener) {
		this.avcListener = abavcListener;
	}
	public void setAbilityFixPagerScrollListener(AbilityFixPagerScrollListener fixScrollListener) {
			this.fixScrollListener = fixScrollListener;
	}

	// 通过这个接口，获得四个点的偏移值，从0-100
	public interface	AbilityValueChangeListener{
		/**
		 * Values are 0 to 100, computed from the corner positions in onTouchEvent on release.
		 */
		public void valueChange(int abilityUp, int abilityDown, int abilityLeft, int abilityRight);
	}
	public interface AbilityFixPagerScrollListener{
		public void fixScoll(int touchDown, int touchUp);
	}
}
