package cn.bj.dxh.testdriveruser.lisenter;

/**
 * Gets an upload's file size, its progress size, and the final code and message.
 */
public interface OnUploadProcessListener {
	/**
	 * 上传响应
	 * 
	 * @param responseCode
	 * @param message
	 */
	public void onUploadDone(int responseCode, String message);

	/**
	 * 上传进度响应
	 * 
	 * @param uploadSize
	 */
	public void onUploadProcess(int uploadSize);

	/**
	 * 准备上传
	 * 
	 * @param fileSize
	 */
	public void initUpload(int fileSize);
}
