/*
 * Handles the response that describes a static resource package and downloads the matching zip. If
 * the current user's pin is in the response's whitelist, the whitelist build is fetched. Otherwise
 * the general build is fetched, unless its version equals the stored "softPackageVersion". Each
 * download is checked against an expected md5 and extracted into the static package directory. The
 * version is saved on success and cleared on failure, and the zip is then deleted. The other
 * callbacks only log, and most of them also send a report through BugReporter.
 */
package com.jd.lib.icssdk.ui.activity;

import android.content.Context;
import android.text.TextUtils;

import com.jd.lib.icssdk.R;
import com.jd.lib.icssdk.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jd.cdyjy.jimcore.report.BugReporter;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepStaticPackage;
import jd.cdyjy.jimcore.ics.utils.MD5Utils;
import jd.cdyjy.jimcore.ics.utils.SharedPreferencesUtil;

import okhttp3.Http;
import okhttp3.callback.FileCallBack;

final class StaticPackageListener implements HttpTaskRunner.OnEventListener<IepStaticPackage> {
	/**
	 * Passed to every BugReporter.report call. Resource strings are read through
	 * BaseActivity.mContext instead.
	 */
	final Context context;

	StaticPackageListener(Context context){
		this.context = context;
	}

	/**
	 * Maps a zip entry name to a file under dir by comparing canonical paths. With dir /d/pkg,
	 * "js/a.js" gives /d/pkg/js/a.js and passes. "../x" resolves to /d/x and throws IOException,
	 * which stops extraction in the caller's IOException catch. Adding the separator keeps a
	 * sibling such as /d/pkg2 from passing the prefix test.
	 */
	private static File resolveEntry(File dir, String entryName) throws IOException {
		File target = new File(dir, entryName);
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("Zip entry is outside the target dir: " + entryName);
		}
		return target;
	}

	/**
	 * Accepts null and swallows IOException, so the finally blocks can close all three streams
	 * even when one is null or its close fails.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
	/**
	 * Only the first pin in the list that matches decides the path. A match with a file starts the
	 * whitelist download and returns. A match without a file returns with no download. No match
	 * falls through to the general package.
	 */
	@Override
	public final void onSuccess(IepStaticPackage response) {
		LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< success: response:" + response);

		//白名单
		if (null != response.whiteList) {
			String pins = response.whiteList.pins;
			if(!TextUtils.isEmpty(pins)){
				// Entries are lowercased but not trimmed, so "a, b" yields " b". They are compared
				// with MyInfo.mMy.pin exactly as that pin is stored.
				String[] items = pins.split(",");
				for(String p : items){
					p =p.toLowerCase();
					// Loads the account info once when the shared MyInfo.mMy is null. Later pins
					// in the loop reuse it.
					if ( MyInfo.mMy == null ){
						LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< :myinfo.my is null" );
						MyInfo.mMy = MyAccountInfo.get();
					}
					if( p.equals(MyInfo.mMy.pin) ){
						if(null != response.whiteList.file){

							// break leaves the pin loop, not the method. A whitelisted user whose
							// whitelist file lacks whtieMd5 or whiteVer therefore gets the general
							// package below.
							if (TextUtils.isEmpty(response.whiteList.file.whtieMd5)   || TextUtils.isEmpty(response.whiteList.file.whiteVer)) {
								break;
							}

							// The whitelist and general paths use the same zip name in the same
							// directory.
							final String downloadName = String.format("https://static.cdn.example/smart-sdk/build/%s/package/smart-static-package.zip", response.whiteList.file.whiteVer);
							LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage()--->whiteList: downloadName:" + downloadName);

							// This directory is both the download target and the extraction root.
							final File tempDir = FileUtils.getStaticPackageDir();
							if (!tempDir.exists()) {
								tempDir.mkdirs();
							}

							final IepStaticPackage.WhiteStaticFile whiteFile = response.whiteList.file;
							// Unlike the general path, this download does not compare against the
							// stored softPackageVersion. It therefore runs on every response that
							// matches the pin.
							Http.download()
									.url(downloadName)
									.build()
									.tag("downLoadWhiteStaticPackage")
									.call(new FileCallBack(tempDir.toString(), "smart-static-package.zip") {

										@Override
										public void progress(int progress) {
										}

										@Override
										public void success(File file) {

											LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< success: file:" + file.getAbsolutePath());
											LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< request: md5:" + whiteFile.whtieMd5);

											// Extraction proceeds only when the value returned
											// here equals whtieMd5. Any other result is reported
											// as an md5 failure.
											String newmd5 = MD5Utils.checkMd5(whiteFile.whtieMd5, file);
											LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< newmd5:" + newmd5);
											if (whiteFile.whtieMd5.equals(newmd5)) {
												LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< file md5 Ok!!");

												//开始解压
												FileInputStream fis = null;
												ZipInputStream zis = null;
												BufferedOutputStream bufferedOutputStream = null;
												try {
													fis = new FileInputStream(file);
													zis = new ZipInputStream(fis);
													ZipEntry zentry = null;
													// Entries are handled in stream order. Each name
													// goes through resolveEntry before anything is
													// written.
													while ((zentry = zis.getNextEntry()) != null) {

														File newFile = resolveEntry(tempDir, zentry.getName());
														if (zentry.isDirectory()) {
															newFile.mkdirs();
															continue;
														}
														// Creates parent folders for nested entries, since a
														// file entry can come before its directory entry.
														// For "js/app.js", lastIndexOf is 2, so tempDir/js
														// is made. A name whose only slash is at index 0
														// skips this step.
														if (zentry.getName().lastIndexOf("/") > 0) {
															File dirs = new File(tempDir, zentry.getName().substring(0, zentry.getName().lastIndexOf("/")));
															if (!dirs.exists()) {
																dirs.mkdirs();
															}
														}

														// Replacing an existing file first clears the stored
														// version. An extraction that fails partway then
														// leaves no version, and the general path downloads
														// again next time.
														if(newFile.exists()){
															SharedPreferencesUtil.remove("softPackageVersion");
															newFile.delete();
														}
														newFile.createNewFile();
														// Append mode writes onto a file that was just
														// created empty, so the file holds only this entry's
														// bytes.
														bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile, true));
														byte buffer[] = new byte[4096];
														int bufferLength = -1;
														while ((bufferLength = zis.read(buffer)) != -1) {
															bufferedOutputStream.write(buffer, 0, bufferLength);
														}
														zis.closeEntry();
														bufferedOutputStream.flush();
														bufferedOutputStream.close();
													}
													zis.close();
													fis.close();
													LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<<" + BaseActivity.mContext.getString(R.string.static_package_decompress_success));
													// The version is recorded only after every entry has
													// been written and both streams are closed.
													SharedPreferencesUtil.putString("softPackageVersion", whiteFile.whiteVer);
												} catch (IOException e) {
													// Any failure, including a path rejected by
													// resolveEntry, clears the stored version.
													SharedPreferencesUtil.remove("softPackageVersion");
													LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<<" + BaseActivity.mContext.getString(R.string.static_package_decompress_failure), e);
													BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage--->whiteList", "http", e.toString(), BaseActivity.mContext.getString(R.string.static_package_decompress_failure1), 0);

												} catch (Exception e) {
													SharedPreferencesUtil.remove("softPackageVersion");
													LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<<" + BaseActivity.mContext.getString(R.string.static_package_decompress_failure), e);
													BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", e.toString(), BaseActivity.mContext.getString(R.string.static_package_decompress_failure1), 0);
												} finally {
													closeQuietly(bufferedOutputStream);
													closeQuietly(zis);
													closeQuietly(fis);
												}
											} else {
												LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< file md5 fail");
												BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage--->whiteList", "http", BaseActivity.mContext.getString(R.string.static_package_md5_failure), BaseActivity.mContext.getString(R.string.static_package_decompress_failure1), 0);
											}
											// The zip is deleted in every case, after extraction
											// or after an md5 mismatch.
											if (null != file && file.exists()) {
												if (file.delete()) {
													LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< delete ok :" + file.getAbsolutePath());
												} else {
													LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< delete fail :" + file.getAbsolutePath());
												}
											}
										}

										@Override
										public void fail(Exception e) {
											LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage--->whiteList: >>><<< fail: ", e);
											BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage--->whiteList", "http", e.toString(), "", 0);
										}
									});

							// Returning here keeps the general package from also being fetched
							// while the whitelist download runs asynchronously.
							return;
						}
						// A matched pin without a whitelist file ends handling with no download at
						// all.
						return;
					}
				}
			}
		}


		// Reached when there is no whitelist, no matching pin, or an incomplete whitelist file.
		if(null != response.file){

			// A missing md5 or ver is reported and stops handling before any download starts.
			if (TextUtils.isEmpty(response.file.md5) || TextUtils.isEmpty(response.file.ver)) {
				LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: md5 or ver is null" );
				BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", "md5 or ver is null", "", 0);
				return;
			}

			String softPackageVersion = SharedPreferencesUtil.getString("softPackageVersion", "");

			LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage-----version:" + softPackageVersion);
			// If the stored version is "1.2" and ver is "1.2", nothing is fetched. An empty stored
			// value always leads to a download.
			if (!TextUtils.isEmpty(softPackageVersion) && softPackageVersion.equals(response.file.ver)) {
				LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage:" + BaseActivity.mContext.getString(R.string.static_package_ver_same));
				return;
			}

			final String downloadName = String.format("https://static.cdn.example/smart-sdk/build/%s/package/smart-static-package.zip", response.file.ver);
			LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage(): downloadName:" + downloadName);

			final File tempDir = FileUtils.getStaticPackageDir();
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}

			final IepStaticPackage.StaticFile staticFile = response.file;
			// Follows the same verify, extract, record and delete flow as the whitelist callback,
			// but checks staticFile.md5 and records staticFile.ver.
			Http.download()
					.url(downloadName)
					.build()
					.tag("downLoadStaticPackage")
					.call(new FileCallBack(tempDir.toString(), "smart-static-package.zip") {

						@Override
						public void progress(int progress) {
						}

						@Override
						public void success(File file) {

							LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< success: file:" + file.getAbsolutePath());
							LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< request: md5:" + staticFile.md5);

							String newmd5 = MD5Utils.checkMd5(staticFile.md5, file);
							LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< newmd5:" + newmd5);
							if (staticFile.md5.equals(newmd5)) {
								LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< file md5 Ok!!");

								//开始解压
								FileInputStream fis = null;
								ZipInputStream zis = null;
								BufferedOutputStream bufferedOutputStream = null;
								try {
									fis = new FileInputStream(file);
									zis = new ZipInputStream(fis);
									ZipEntry zentry = null;
									while ((zentry = zis.getNextEntry()) != null) {

										File newFile = resolveEntry(tempDir, zentry.getName());
										if (zentry.isDirectory()) {
											newFile.mkdirs();
											continue;
										}
										if (zentry.getName().lastIndexOf("/") > 0) {
											File dirs = new File(tempDir, zentry.getName().substring(0, zentry.getName().lastIndexOf("/")));
											if (!dirs.exists()) {
												dirs.mkdirs();
											}
										}

										// Clearing the version before deleting means a later
										// failure leaves it unset, so the package is fetched
										// again.
										if(newFile.exists()){
											SharedPreferencesUtil.remove("softPackageVersion");
											newFile.delete();
										}
										newFile.createNewFile();
										bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile, true));
										byte buffer[] = new byte[4096];
										int bufferLength = -1;
										while ((bufferLength = zis.read(buffer)) != -1) {
											bufferedOutputStream.write(buffer, 0, bufferLength);
										}
										zis.closeEntry();
										bufferedOutputStream.flush();
										bufferedOutputStream.close();
									}
									zis.close();
									fis.close();
									LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage: >>><<<" + BaseActivity.mContext.getString(R.string.static_package_decompress_success));
									// Saving ver here is what lets the version check skip the same
									// package on the next response.
									SharedPreferencesUtil.putString("softPackageVersion", staticFile.ver);
								} catch (IOException e) {
									SharedPreferencesUtil.remove("softPackageVersion");
									LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage: >>><<< " + BaseActivity.mContext.getString(R.string.static_package_decompress_failure), e);
									BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", e.toString(), BaseActivity.mContext.getString(R.string.static_package_decompress_failure1), 0);

								} catch (Exception e) {
									SharedPreferencesUtil.remove("softPackageVersion");
									LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage: >>><<< " + BaseActivity.mContext.getString(R.string.static_package_decompress_failure), e);
									BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", e.toString(), BaseActivity.mContext.getString(R.string.static_package_decompress_failure1), 0);
								} finally {
									closeQuietly(bufferedOutputStream);
									closeQuietly(zis);
									closeQuietly(fis);
								}
							} else {
								LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< file md5 fail");
								BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", BaseActivity.mContext.getString(R.string.static_package_md5_failure), BaseActivity.mContext.getString(R.string.static_package_decompress_failure1), 0);
							}
							// The downloaded zip is removed whether or not the md5 matched.
							if (null != file && file.exists()) {
								if (file.delete()) {
									LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< delete ok :" + file.getAbsolutePath());
								} else {
									LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< delete fail :" + file.getAbsolutePath());
								}
							}
						}

						@Override
						public void fail(Exception e) {
							LogUtils.e(BaseActivity.TAG, "downLoadStaticPackage: >>><<< fail: ", e);
							BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", e.toString(), "", 0);
						}
					});
		}
	}

	/**
	 * This overload only logs the code and the response. It starts no download.
	 */
	@Override
	public final void onSuccess(IepStaticPackage response, int responseCode, String responseContent, String responseMessage) {
		LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< success: responseContent:" + response);
		LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< success: responseCode:" + responseCode);
	}

	@Override
	public final void onException(Exception exception) {
		LogUtils.i(BaseActivity.TAG, "downLoadStaticPackage: >>><<< onException:", exception);
		BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", exception.toString(), "", 0);
	}

	@Override
	public final void onResult(int status, String responseBody, String errorMessage) {
		LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< onResult: responseCode:" + status);
		LogUtils.d(BaseActivity.TAG, "downLoadStaticPackage: >>><<< onResult: responseContent:" + responseBody);
		BugReporter.report(context, BaseActivity.TAG + "downLoadStaticPackage", "http", responseBody, errorMessage, 0);
	}
}
