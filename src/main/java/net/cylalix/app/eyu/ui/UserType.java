package net.cylalix.app.eyu.ui;

/**
 * 用户类型。toString() 返回保存在 EyuPreference 中、与服务端 usertype 比较的编码：
 * 0 学生、1 教师、2 家长（这三个即服务端的 usertype），3 教育工作者（有机构无班级），
 * 4 家长游客（无班级的家长），5 游客。
 */
public enum UserType {

	VISITOR("5"), PVISITOR("4"), PARENT("2"), STUDENT("0"), TEACHER("1"), EDUCATOR("3");

	private final String code;

	private UserType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
