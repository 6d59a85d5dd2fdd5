package com.dalnozo.zxxt.Interface;

/**
 * 列表行内按钮点击回调
 */
public interface ListItemClickHelp {
	/**
	 * @param position 行号
	 * @param which    被点击控件的id
	 */
	void click(int position, int which);
}
