/*
 * One coloured ring segment that can grow in with a sweep animation and slide outward along its
 * bisector when touched. The constructor shifts the given rectangle 2 px along the bisector and
 * prepares the paints. drawNewArc draws the growing sweep from startThread while the start
 * animation runs, or the full sweep otherwise. moveArc starts moveThread, which steps the
 * rectangle out to 20 px and back as isout directs, and a running start animation cuts any move
 * short. Both workers only update fields, so redraws must come from whoever calls drawNewArc.
 */
package com.prirefen.fitnesschair.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import java.text.DecimalFormat;

public class Arc {
	
	Path path;// 路径
	Paint paint;// 画笔
	Paint textpaint; // 写字体的画笔
	Paint percentPaint;// 写百分比的画笔
	Paint clearPaint;// 清除Path画笔（不用）
	RectF rect;// 绘制的矩形
	private RectF startRect;
	
	float halfAngel ; // 开始角度和结束角度的一半，用来计算小点
	float rx,ry; // 小点的坐标
	
	private float start ;// 开始的角度
	private float end; // 结束旋转的角度
	private float endAngel; //arc的结束角度
	
	private float textX , textY; // 写文字需要的x，y轴
	String type,fmt; // type 绘制的文字  fmt 添加表示分割为小数点一位的数字
	private float endCount; // 记录每次run()后画上的弧度
	
	boolean isMove = false;
	boolean isout = false;
	boolean input = false;
	boolean isStart = false;
	double dx,dy;
	double linedx,linedy;
	
	public boolean isIsout() {
		return isout;
	}

	public void setIsout(boolean isout) {
		this.isout = isout;
	}

	public float getEndAngel() {
		return endAngel;
	}

	public void setEndAngel(float endAngel) {
		this.endAngel = endAngel;
	}

	public float getStart() {
		return start;
	}

	public void setStart(float start) {
		this.start = start;
	}

	public float getHalfAngel() {
		return halfAngel;
	}

	public void setHalfAngel(float halfAngel) {
		this.halfAngel = halfAngel;
	}

	public Arc(RectF rectf, float start,float end, float endAngel, float textX, float textY, String color , String type) {
		this.type = type;
		path = new Path();

		// The bisector of start and endAngel: 0 and 90 give 45, so the offset below is 2*cos45,
		// about 1.41 px, on each axis.
		halfAngel = (endAngel + start) / 2;
		// Math.sin()的参数是弧度，所以要把角度转换成弧度
		 double dx = 2 * Math.cos(halfAngel * Math.PI / 180);// x轴移动距离
		 double dy = 2 * Math.sin(halfAngel * Math.PI / 180);// y轴移动距离
		 
		linedx = (rectf.right - rectf.left)/2 * Math.cos(halfAngel * Math.PI / 180);// x轴移动距离
		linedy = (rectf.right - rectf.left)/2 * Math.sin(halfAngel * Math.PI / 180);// y轴移动距离
		
		 float left,right,top,bottom;
		 left = rectf.left + (float) dx;
		 right = rectf.right + (float) dx;
		 top = rectf.top + (float) dy;
		 bottom = rectf.bottom + (float) dy;
		 RectF rf = new RectF(left, top,right,bottom);
		 rx =  ((rf.left + rf.right) / 2);
		 ry = ((rf.top + rf.bottom) / 2);
		 Log.e("弧形", "x:" + (rx+(float)linedx) + "  y:" + (ry+(float)linedy) + "开始角度：" + start
				+ "角度:" + endAngel + "半角度：" + halfAngel);
		 
		rect = rf;
		startRect = rf;
		percentPaint = new Paint();
		percentPaint.setColor(Color.parseColor(color));
		percentPaint.setTextSize(30);
		paint = new Paint();
		// 设置文字画笔样式
		textpaint = new Paint();
		textpaint.setColor(Color.BLACK);
		textpaint.setTextSize(rect.bottom / 21);
		textpaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textpaint.setStrokeWidth(2);
		paint.setTextSize(rect.bottom / 14);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);//设置抗锯齿
		paint.setStyle(Paint.Style.STROKE);// 设置非填充
		paint.setStrokeWidth(40);// 笔宽40像素
		paint.setColor(Color.parseColor(color));
		DecimalFormat df = new DecimalFormat("0.#");
		// The sweep as a percentage of a full turn to one decimal: end 90 gives 25, end 100 gives
		// 27.8.
		fmt = df.format(end / 3.6);

		this.start = start;
		this.end = end;
		this.endAngel = endAngel;
		this.textX = textX;
		this.textY = textY;
	}

	public void startAnimation() {
		isStart = true;
		new Thread(new startThread()).start();
	}
	
	public void drawNewArc(Canvas canvas) {
		// While startThread runs, the sweep is the growing endCount instead of the full end.
		if(isStart){
			canvas.drawArc(rect, start, endCount,
					false, paint);
		} else {
			canvas.drawArc(rect, start, end,
					false, paint);// 绘制
		}
	}

	public void moveArc() {
		// Ignored during the start animation. Each call flips input, a call that turns it on asks
		// the arc to move out, and no second moveThread starts while one runs.
		if(!isStart){
		// Math.sin()的参数是弧度，所以要把角度转换成弧度
		 dx = 20 * Math.cos(halfAngel * Math.PI / 180);// x轴移动距离
		 dy = 20 * Math.sin(halfAngel * Math.PI / 180);// y轴移动距离

		input = !input;
		if (input) {
			isout = true;
		}
		if (!isMove) {
			isMove = true;
			new Thread(new moveThread()).start();
		}
		}

	}
	float left,right,top,bottom;
	class startThread implements Runnable{

		@Override
		public void run() {
			while(isStart){
				// endCount grows 3 degrees every 10 ms, so a 90 degree sweep finishes in about 30
				// steps, 0.3 s; then the flag drops and drawNewArc returns to the full sweep.
				if(endCount >= end){
					isStart = false;
					endCount = 0;
				}
				endCount = endCount +3;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
	
	class moveThread implements Runnable {
		double plusx = 2 * Math.cos(halfAngel * Math.PI / 180);// x轴移动距离
		double plusy = 2 * Math.sin(halfAngel * Math.PI / 180);// y轴移动距离

		float ddx = (float) plusx;
		float ddy = (float) plusy;

		int count = 0;

		@Override
		public void run() {
			while (isMove) {

				left = startRect.left + ddx;
				right = startRect.right + ddx;
				top = startRect.top + ddy;
				bottom = startRect.bottom + ddy;
				rect = new RectF(left, top,right,bottom);

				// Once both offsets reach the 20 px target the arc holds there while isout is set;
				// with halfAngel 0, ddx goes 2, 4 up to 20 and count reaches 9.
				if (Math.abs(ddy) >= Math.abs(dy)
						& Math.abs(ddx) >= Math.abs(dx)) {

					if (!isout) {
						ddx = ddx - (float) plusx;
						ddy = ddy - (float) plusy;
					}
				} else {
					if (isout) {
						ddy = (float) (ddy + plusy);
						ddx = (float) (ddx + plusx);

						count++;
					} else {
						// Moving back, count falls once per step and at 0 the rectangle is
						// restored and the worker ends, so 9 steps out give 9 back.
						input = false;
						ddy = (float) (ddy - plusy);
						ddx = (float) (ddx - plusx);

						count--;
						if (count == 0) {
							isMove = false;
							rect = startRect;
						}
					}
				}
				// A start animation takes precedence: the move ends and the arc snaps home.
				if(isStart){
					isMove = false;
					input = false;
					rect = startRect;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
