/*
 * Keeps a list of Arc segments sharing one centre and radius, starts and draws them together, and
 * turns a touch point into a direction in degrees to choose which segment slides out. moveback
 * then lets every slid-out segment return.
 */
package com.prirefen.fitnesschair.view;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class ArcManager {
private List<Arc> arcs = new ArrayList();
private float rx, ry, r;
public ArcManager(float rx, float ry, float r) {
	this.rx = rx;
	this.ry = ry;
	this.r = r;
}

//开始动画
public void startView(){
	for(Arc arc : arcs){
			arc.startAnimation();
	}
}

public void addArc(Arc arc){
	arcs.add(arc);
}

public void drawArcs(Canvas canvas){
	for(Arc arc : arcs){
		arc.drawNewArc(canvas);
	}
}

public void move(float x, float y){
	float b = (float) Math.sqrt((rx-x)*(rx-x) + (ry-y)*(ry-y));
	if(b < r){
		float c = Math.abs(y - ry);
		float a = Math.abs(x - rx);
		// With b the distance and a, c the legs, the law of cosines reduces to a/b, the angle from
		// the horizontal.
		float angel = angel(a, b, c);
		// Screen y grows downward, so below-right stays positive as in drawArc: a point 45 degrees
		// below-left gives 135, above-left 225, above-right -45.
		if(x < rx && y > ry){
			angel = 180 - angel;
		} 
		if(y < ry && x < rx){
			angel = 180 + angel;
		}
		if(x > rx && y < ry){
			angel = -angel;
		}
		 
		for(int i = 0; i <= arcs.size() -1; i++){
			if(angel > arcs.get(i).getStart() &&angel < arcs.get(i).getEndAngel()){
				arcs.get(i).moveArc();
			}
		}
	} 
}

public void moveback(){
	for(Arc arc : arcs){
		if(arc.isIsout()){
			arc.setIsout(false);
		}
	}
}
public float angel(float a, float b, float c){
	double cosA = (a * a + b * b - c * c) / (2 * a * b);
	float angel = (float) Math.acos(cosA);
	return (float) (angel * 180 / Math.PI);
}
}
