package com.fenrivan.workflow.api.model;

/**
 * 
 *         活动坐标接口
 */
public interface ActivityCoordinates {

	/** X轴坐标 */
	int getX();

	/** Y轴坐标 */
	int getY();

	/** 宽度 */
	int getWidth();

	/** 高度 */
	int getHeight();
}
