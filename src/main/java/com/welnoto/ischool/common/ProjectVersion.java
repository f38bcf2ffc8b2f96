/*
 * Defines a numeric code for each app brand and user role, plus fixed predicates that tell the
 * rest of the app which one this build is. Each brand takes its own hundred, and the last digit
 * gives the role: 0 for teacher, 1 for parent, 2 for master.
 */
package com.welnoto.ischool.common;

/** 
 * 项目版本
 * 
 * <p>DESC : 项目版本。</p>
 *
 */
public class ProjectVersion
{
    public static final int PROJECT_VERSION_ISCHOOL_PARENT = 1;
	public static final int PROJECT_VERSION_ISCHOOL_TEACHER = 0;
	public static final int PROJECT_VERSION_ISCHOOL_MASTER = 2;
	public static final int PROJECT_VERSION_CMHSCHOOL_PARENT = 101;
	public static final int PROJECT_VERSION_CMHSCHOOL_TEACHER = 100;
	public static final int PROJECT_VERSION_CMHSCHOOL_MASTER = 102;
	public static final int PROJECT_VERSION_YXTSCHOOL_PARENT = 201;
	public static final int PROJECT_VERSION_YXTSCHOOL_TEACHER = 200;
	public static final int PROJECT_VERSION_YXTSCHOOL_MASTER = 202;
	public static final int PROJECT_VERSION_ZYSCHOOL_PARENT = 301;
	public static final int PROJECT_VERSION_ZYSCHOOL_TEACHER = 300;
	public static final int PROJECT_VERSION_ZYSCHOOL_MASTER = 302;
	
	/**
	 * Each predicate returns a constant, so this build reports itself as the ISCHOOL teacher
	 * edition, code 0.
	 */
	public static boolean isZYSCHOOL(){return false;}
	public static boolean isYXTSCHOOL(){return false;}
	public static boolean isCMHSCHOOL(){return false;}
	public static boolean isISCHOOL(){return true;}
	public static boolean isParent(){return false;}
	public static boolean isTeacher(){return true;}
	public static boolean isMaster(){return false;}
}
