package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * One row of an old score detail: a student (or the rows "最高分", "最低分", "平均分") with one
 * score per subject. ResultDetailActivity reads the subject fields by reflection, by name and in
 * declaration order, so all rows share this field order.
 */
public class ResultDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studentname;
	private String dili;
	private String disheng;
	private String huaxue;
	private String kexue;
	private String lishi;
	private String lizong;
	private String meishu;
	private String pinshe;
	private String shengwu;
	private String shuxue;
	private String wenzong;
	private String wuli;
	private String wusheng;
	private String xinxi;
	private String yingyu;
	private String yinyue;
	private String yuwen;
	private String zhengzhi;

	public String getStudentname() {
		return studentname;
	}
}
