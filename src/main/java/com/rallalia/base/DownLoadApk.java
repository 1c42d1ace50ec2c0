/*
 * Downloads a file from a URL into the external storage root, shows a horizontal progress dialog
 * and then opens the package installer on the result. All state is static, so only one download
 * runs at a time. bIsDownLoading blocks re-entry and is cleared on every exit path of the worker
 * thread. A local file modified within 15 minutes is resumed with a Range request, and the code
 * falls back to a full download when the server does not answer 206. The cancel button sets
 * bStopDownload, which the worker checks before each read.
 */
package com.rallalia.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

//下载文件
public class DownLoadApk {

	private static String strDownloadURL= "";//下载地址

	private static String strDownloadAppName = "";//下载文件的文件名
	private static Activity mainActivity = null;//主Activity
	private static ProgressDialog progressDialog = null;//下载进度条

	/**
	 * Set by the cancel button and read by the worker before each read. It is reset when the
	 * worker stops and before each new start.
	 */
	private static boolean bStopDownload = false;//是否取消下载
	private static boolean bIsDownLoading = false;//是否正在下载

	private static Thread threadDownload = null;//下载安装包线程

	//下载安装包
	public static void Download(String  updateUrl,String appName, Activity mainAct)
	{
		// A second call while a download runs is ignored. appName only titles the dialog.
		if(bIsDownLoading)
			return;
		strDownloadURL = updateUrl;
		mainActivity = mainAct;
		// The saved file name is the last URL path segment, e.g. ".../files/game.apk" gives
		// "game.apk".
		strDownloadAppName=strDownloadURL.substring(strDownloadURL.lastIndexOf("/")+1);
		progressDialog = new ProgressDialog(mainActivity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(appName);
		progressDialog.setMessage("正在下载"+strDownloadAppName+"，请稍候，完成后会自动跳转到安装界面");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The worker stops only at its next loop check. The partial file stays on disk and
				// can be resumed by a later call within 15 minutes.
				progressDialog.cancel();
				if(threadDownload!= null && threadDownload.isAlive())
				{
					progressDialog.setMessage("正在中止下载,请稍候");
					bStopDownload =true;
				}
			}
		});
		progressDialog.show();

		threadDownload  = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if(Environment.getExternalStorageState().equals("mounted"))
					{
						File fileDownloadSave = new File(Environment.getExternalStorageDirectory(),strDownloadAppName);
						long iLocalFileLen = 0L;
						// A missing file has length 0, so it never takes the resume path.
						if(fileDownloadSave.length() > 0L)
						{
							Date dateNew = new Date();
							Date dateOld = new Date(fileDownloadSave.lastModified());
							//当前时间比文件修改时间不大于15分钟时 断点续传
							if((dateNew.getTime() - dateOld.getTime()) <= 15 * 60 * 1000)
								iLocalFileLen = fileDownloadSave.length();
						}
						URL url = new URL(strDownloadURL);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(10000);
						long iTotalLen = conn.getContentLength();
						// getContentLength returns -1 when the server sends no length, so the
						// download is abandoned.
						if(iTotalLen <= 0)
						{
							bIsDownLoading = false;
							progressDialog.cancel();
							CoutionDlgMsg.ShowCoutionDlg("错误","更新失败，无法获取安装包大小 ，请检查您的网络稍候再试","确定");
							return;
						}
						long iDownLoaded = 0;
						//本地文件已完整时直接安装
						if(iTotalLen != iLocalFileLen)
						{
							long iNeedDownLen = 0;
							FileOutputStream saveFile = null;
							InputStream inputStream = null;
							// A local file longer than the remote one, or no file to resume, is
							// overwritten from the first connection's body.
							if(iLocalFileLen > iTotalLen || iLocalFileLen== 0)
							{
								saveFile =new FileOutputStream(fileDownloadSave,false);
								iLocalFileLen = 0;
								iNeedDownLen = iTotalLen;
								inputStream = conn.getInputStream();
							}
							else
							{
								saveFile =new FileOutputStream(fileDownloadSave,true);
								// The first connection served only to learn the size. A second one
								// asks for the rest, e.g. 3000000 of 5000000 local bytes requests
								// "bytes=3000000-".
								conn.disconnect();

								HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
								conn2.setConnectTimeout(5000);
								conn2.setReadTimeout(10000);
								conn2.setRequestProperty("Range", "bytes=" + iLocalFileLen + "-");
								iNeedDownLen = conn2.getContentLength();
								inputStream = conn2.getInputStream();
								//服务器不支持断点续传时重新下载整个文件
								if(conn2.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
								{
									saveFile.close();
									saveFile =new FileOutputStream(fileDownloadSave,false);
									iLocalFileLen = 0;
								}
							}
							System.out.println("ready to down" +
									" iTotalLen " + iTotalLen +
									" iLocalFileLen " + iLocalFileLen +
									" iNeedDownLen " + iNeedDownLen);

							// Progress is kept in thousands of bytes, e.g. 5000000 bytes gives a
							// maximum of 5000.
							progressDialog.setMax((int)(iTotalLen / 1000));

							progressDialog.setProgress((int)(iLocalFileLen / 1000));

							if(inputStream == null)
							{
								bIsDownLoading = false;
								progressDialog.cancel();
								saveFile.close();
								CoutionDlgMsg.ShowCoutionDlg("错误","更新失败，无法获取数据请检查您的网络稍候再试","确定");
								return;
							}
							else
							{
								byte[] buf =new byte[1024];
								int ch = -1;
								while(true)
								{
									if(bStopDownload)
									{
										bStopDownload = false;
										bIsDownLoading = false;
										progressDialog.cancel();
										saveFile.close();
										inputStream.close();
										return;
									}
									ch = inputStream.read(buf);
									// read returns -1 at end of stream, which ends the loop
									// normally.
									if(ch <= 0)
									{
										inputStream.close();
										saveFile.close();
										break;
									}
									else
									{
										saveFile.write(buf,0,ch);
										iDownLoaded += ch;
										progressDialog.setProgress((int)((iDownLoaded + iLocalFileLen ) / 1000));
									}
								}
							}
						}
						// Cancellation returned earlier, so this compares the bytes written
						// against the size, e.g. 3000000 + 2000000 = 5000000 installs and anything
						// else reports an error.
						if(iDownLoaded + iLocalFileLen == iTotalLen )
						{
							bIsDownLoading = false;
							progressDialog.cancel();
							Intent install = new Intent();
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.setAction(Intent.ACTION_VIEW);
							// Rebuilds the same path as fileDownloadSave. writeAble is false, so
							// the installer gets read access only.
							FileProviderUtils.setIntentDataAndType(mainActivity, install, "application/vnd.android.package-archive", new File(Environment.getExternalStorageDirectory(), strDownloadAppName), false);
							mainActivity.startActivity(install);
						}
						else
						{
							bIsDownLoading = false;
							progressDialog.cancel();
							CoutionDlgMsg.ShowCoutionDlg("错误","更新失败，请检查您的网络并重试","确定");
						}
					}
					else
					{
						bIsDownLoading = false;
						progressDialog.cancel();
						CoutionDlgMsg.ShowCoutionDlg("错误","SD卡无法使用，请确定SD卡可用后重试","确定");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					bIsDownLoading = false;
					progressDialog.cancel();
					CoutionDlgMsg.ShowCoutionDlg("错误","更新出现异常，请稍后再试","确定");
				}
			}
		};
		// Both flags are set before start, so a cancel left from an earlier run cannot stop this
		// one.
		bStopDownload  =false;
		bIsDownLoading = true;
		threadDownload.start();
	}

}
