/*
 * Lets the user search for places by name: a typed term or a tapped history entry first passes a
 * server connectivity check, is recorded in a search history of at most ten entries, and then
 * waits for a fresh location fix. The search itself runs in onReceiveLocation, which posts the
 * term and coordinates to a place search service. It sorts the results so the current city comes
 * first, keeps them in allScenes, and feeds them into scenes twenty at a time as the list is
 * scrolled. The searchPending, pageIndex and loadingMore fields carry this state across the
 * asynchronous callbacks.
 */
package com.lorleza.geek.app.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.lorleza.geek.app.R;
import com.lorleza.geek.app.adapter.SearchHistoryAdapter;
import com.lorleza.geek.app.adapter.SceneSearchAdapter;
import com.lorleza.geek.app.api.HttpClient;
import com.lorleza.geek.app.api.PlaceSearchJson;
import com.lorleza.geek.app.api.SecureRequester;
import com.lorleza.geek.app.api.ServerCheck;
import com.lorleza.geek.app.bean.PoiInfo;
import com.lorleza.geek.app.core.AppContext;
import com.lorleza.geek.app.core.LocationService;
import com.lorleza.geek.app.db.DbHelper;
import com.lorleza.geek.app.db.SearchDao;
import com.lorleza.geek.app.util.DeviceInfo;
import com.lorleza.geek.ui.sdk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索场所界面
 *
 */
public class SearchSceneActivity extends BaseNewActivity implements
		TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		BDLocationListener {

	// 正在搜索
	private ProgressDialog progressDialog;

	// 输入框
	EditText searchInput2;

	// 搜索按钮
	private TextView optionView2;

	// 搜索结果列表
	ListView sceneListView;

	// 已加载显示的场所
	List<PoiInfo> scenes;

	// 所有搜索到的结果
	List<PoiInfo> allScenes;

	// 无结果提示
	TextView noResultView;

	// 当前位置经纬度
	private LatLng location;

	// 定位回调标示
	boolean searchPending;

	// 当前城市
	private String city;

	// 搜索结果适配器
	private SceneSearchAdapter sceneAdapter;

	// 更多布局
	private View loadMoreView;

	// 历史搜索布局
	ListView historyListView;

	/**
	 * Header for the history list; it is attached only the first time showSearchHistory finds
	 * entries.
	 */
	private View historyHeaderView;

	/**
	 * Footer for the history list; tapping it deletes all stored history and hides the list.
	 */
	private View historyFooterView;

	// 历史搜索列表适配器
	private SearchHistoryAdapter historyAdapter;

	/**
	 * Shown only while the trimmed input is non-empty; see onTextChanged.
	 */
	private ImageView clearButton;

	// 显示定位城市
	private TextView cityView;

	/*
	 * 分页加载
	 */
	// 分页索引
	int pageIndex = 0;

	// 分页坐标
	int[] pageOffsets = new int[] { 0, 20, 40, 60, 80, 100 };

	// 是否正在加载
	private boolean loadingMore;

	/**
	 * Unregisters the listener that onCreate registered, so location callbacks stop reaching a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 卸载监听
		LocationService.getInstance().unregisterListener(this);
	}

	/**
	 * Reuses the inherited title bar views but reads the search term only from this layout's own
	 * input box, searchInput2, which search() and onReceiveLocation both use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText.setText("");
		titleText.setCompoundDrawables(null, null, null, null);
		titleText.setBackgroundResource(R.drawable.icon_back);

		optionView.setVisibility(View.VISIBLE);
		optionView.setBackgroundResource(R.drawable.new_title_bar_text_search_bg);
		optionView.setText(getString(R.string.activity_base_new_search));
		searchInput.setHint(getString(R.string.activity_base_new_input_scene_search));
		searchInput.setCursorVisible(true);
		deleteButton.setVisibility(View.GONE);
		super.showKeyboard();

		LayoutInflater inflater = LayoutInflater.from(this);
		// scene list
		sceneListView = (ListView) findViewById(R.id.lv_scene);
		// 历史搜索列表
		historyListView = (ListView) findViewById(R.id.lv_search_history);
		// 输入框数据
		searchInput2 = (EditText) findViewById(R.id.et_search_scene);
		// 操作数据
		optionView2 = (TextView) findViewById(R.id.tv_option);
		// 无搜索结果
		noResultView = (TextView) findViewById(R.id.tv_no_search_scene);
		// 显示城市
		cityView = (TextView) findViewById(R.id.tv_location_city);
		// 清除
		clearButton = (ImageView) findViewById(R.id.iv_delete);

		// history list header
		historyHeaderView = inflater.inflate(
				R.layout.layout_header_view_search_history, null);
		historyFooterView = inflater.inflate(
				R.layout.layout_foot_view_search_history, null);
		// more view
		loadMoreView = inflater.inflate(R.layout.layout_foot_view, null);

		// 点击事件
		optionView2.setOnClickListener(this);
		// A tap on the city label closes the screen; see onClick.
		cityView.setOnClickListener(this);
		sceneListView.setOnItemClickListener(this);
		// Scrolling to the end of the result list drives the paged loading in onScroll.
		sceneListView.setOnScrollListener(this);

		// 注册定位回调
		LocationService.getInstance().registerListener(this);
	
		searchInput2.setOnClickListener(this);

		// 监听输入状态
		searchInput2.addTextChangedListener(this);
		// 清空输入框
		clearButton.setOnClickListener(this);

		// 历史记录点击事件
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header and footer rows added with a plain view carry no data item, so getItem
				// returns null for them and the emptiness check ignores those taps.
				final String searchItem = (String) parent.getAdapter().getItem(
						position);
				if (!TextUtils.isEmpty(searchItem)) {
					searchInput2.setText(searchItem);
					searchInput2.setSelection(searchItem.length());

					// The dialog stays up until the location callback's request ends or a failure
					// branch hides it.
					showProgress();

					// 服务器连通性检测
					new ServerCheck().check(new ServerCheck.CheckCallback() {

						// On success this records the term, hides the keyboard, sets searchPending
						// and asks for a location fix; the request itself is sent from
						// onReceiveLocation.
						@Override
						public void onResult(boolean ok) {

							if (!ok) {

								hideProgress();
								DeviceInfo
										.showToast(getString(R.string.activity_search_scene_network_no_good),
												AppContext.getInstance().context);
								return;
							}

							// 查找历史
							List<String> searchHistory = SearchDao
									.getSearchHistory();
							// History rules: a null list inserts the term directly. Fewer than 10
							// entries upserts it, and exactly 10 replaces an entry; both then
							// rewrite the table through saveSearchHistory. With more than 10
							// entries nothing is written.
							if (searchHistory != null) {
								int historyCount = searchHistory.size();
								// 更新
								if (historyCount < 10) {

									SearchDao.upsertHistory(searchItem);

									saveSearchHistory();

								} else if (historyCount == 10) {

									SearchDao.replaceHistory(searchItem);

									saveSearchHistory();
								}
							} else {
								SearchDao.insertHistory(searchItem);
							}

							Context context = SearchSceneActivity.this;
							// 隐藏键盘
							InputMethodManager inputManager = (InputMethodManager) getSystemService(context.INPUT_METHOD_SERVICE);
							if (inputManager.isActive()) {
								inputManager
										.hideSoftInputFromWindow(
												getCurrentFocus()
														.getWindowToken(),
												InputMethodManager.RESULT_UNCHANGED_SHOWN);
							}

							// 定位成功请求搜索地点
							searchPending = true;

							// 定位当前位置
							LocationService.getInstance().requestLocation();
						}

					});
				}

			}

		});

		// 清除搜索历史
		historyFooterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showSearchHistory is reached again when the input becomes empty, so the list can
				// reappear later.
				SearchDao.clearHistory();
				historyListView.setVisibility(View.GONE);
			}

		});

		// 当前位置
		location = (LatLng) getIntent().getParcelableExtra("sd433251114538");
		// 搜索历史
		List<String> history = SearchDao.getSearchHistoryDesc();
		// The history is loaded in descending order; an empty or null result leaves the history
		// list without an adapter.
		showSearchHistory(history);
	}

	// 显示历史搜索记录
	private void showSearchHistory(final List<String> history) {

		if (history != null && history.size() > 0) {

			// Posting through the input view runs the adapter setup on the UI thread's message
			// queue.
			searchInput2.post(new Runnable() {

				@Override
				public void run() {

					// The first call adds the header and footer before setAdapter; later calls
					// only swap the adapter's list and refresh it, so the header and footer are
					// never added twice.
					if (historyAdapter == null) {
						historyAdapter = new SearchHistoryAdapter(history);

						// 头部和尾部
						historyListView.addHeaderView(historyHeaderView);
						historyListView.addFooterView(historyFooterView);

						historyListView.setAdapter(historyAdapter);

					} else {
						historyAdapter.history = history;
						historyAdapter.notifyDataSetChanged();
					}

				}

			});
		}
	}

	@Override
	public final int getLayoutId() {
		return R.layout.activity_search_scene;
	}

	@Override
	public final String getTitleText() {
		// Empty because onCreate clears the title text and shows only a back icon.
		return "";
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		case R.id.iv_delete:
			// Emptying the text makes onTextChanged hide the clear button and bring back the
			// history list.
			searchInput2.setText("");
			break;
		case R.id.tv_option:

			search();
			break;

		case R.id.tv_location_city:
			finish();
			break;
		default:
			break;

		}
	}

	// 搜索
	private void search() {

		// Trimmed, so input made only of spaces counts as empty and triggers the toast without
		// showing the progress dialog.
		final String searchContent = searchInput2.getText().toString().trim();

		if (TextUtils.isEmpty(searchContent)) {
			DeviceInfo.showToast(
					getString(R.string.activity_search_scene_input_scene),
					AppContext.getInstance().context);
			return;
		}

		showProgress();

		// 服务器连通性检测
		new ServerCheck().check(new ServerCheck.CheckCallback() {

			@Override
			public void onResult(boolean ok) {

				if (!ok) {

					hideProgress();

					DeviceInfo
							.showToast(getString(R.string.activity_search_scene_network_no_good),
									AppContext.getInstance().context);
					return;
				}

				// 查找历史
				List<String> searchHistory = SearchDao.getSearchHistory();
				// Same ten-entry history rules as in the history item click handler.
				if (searchHistory != null) {
					int historyCount = searchHistory.size();
					// 更新
					if (historyCount < 10) {

						SearchDao.upsertHistory(searchContent);

						saveSearchHistory();

					} else if (historyCount == 10) {

						SearchDao.replaceHistory(searchContent);

						saveSearchHistory();
					}
				} else {
					SearchDao.insertHistory(searchContent);
				}

				// 隐藏键盘
				InputMethodManager inputManager = (InputMethodManager) getSystemService(SearchSceneActivity.this.INPUT_METHOD_SERVICE);
				if (inputManager.isActive()) {
					inputManager
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}

				// 定位成功请求搜索地点
				searchPending = true;

				// 定位当前位置
				LocationService.getInstance().requestLocation();
			}

		});
	}

	// 提示找不到相关场所，搜索词以红色样式显示
	private void showNoResult(String searchedName) {

		// 隐藏
		sceneListView.setVisibility(View.GONE);

		// 显示
		noResultView.setVisibility(View.VISIBLE);

		// The name is inserted into a formatted string, and only the name's part of the message is
		// restyled.
		String whereRelatedText = getString(R.string.activity_search_scene_could_not_find_related_scene,
				searchedName);

		String realName = searchedName;
		// The span starts at a fixed offset of 9 characters. For a 4-character name it covers
		// characters 9 to 13.
		int textStart = 9;
		int realNameLength = realName.length();
		int textEnd = textStart + realNameLength;

		SpannableString ss = new SpannableString(whereRelatedText);

		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span unstyled.
		ss.setSpan(new TextAppearanceSpan(getApplicationContext(),
				R.style.DarkRedFontStyle), textStart, textEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noResultView.setText(ss);
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden, so failure branches may
	 * call it freely.
	 */
	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Creates the dialog once and reuses it afterwards. Touches and the back key cannot dismiss
	 * it, so only hideProgress closes it.
	 */
	final void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(SearchSceneActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog
					.setMessage(getString(R.string.activity_search_scene_loading_scene_data));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	/**
	 * Partitions the results by their tag against the current city while keeping relative order.
	 * If city is empty or null, the input order is returned unchanged. Example: city A with tags
	 * [B, A, C, A] gives [A, A, B, C], the two A entries in their original order. A scene with a
	 * null tag goes to the other cities.
	 */
	final List<PoiInfo> sortScenes(List<PoiInfo> scenes) {
		// 城市区分
		List<PoiInfo> currentCityScenes = new ArrayList<PoiInfo>();
		List<PoiInfo> otherScenes = new ArrayList<PoiInfo>();
		// 排序后的结果
		List<PoiInfo> nearbyScenes = new ArrayList<PoiInfo>();

		for (PoiInfo scene : scenes) {
			String sceneCity = scene.tag;
			
			if (TextUtils.isEmpty(city)) {
				nearbyScenes.add(scene);
				continue;
			}

			if (city.equals(sceneCity)) {
				// 当前城市
				currentCityScenes.add(scene);
			} else {
				// 其他城市
				otherScenes.add(scene);
			}
		}

		// 当前城市
		if (currentCityScenes.size() > 0) {
			for (PoiInfo s : currentCityScenes) {
				nearbyScenes.add(s);
			}
		}

		// 其他城市
		if (otherScenes.size() > 0) {
			for (PoiInfo s : otherScenes) {
				nearbyScenes.add(s);
			}
		}
		
		return nearbyScenes;
	}

	// 清空搜索历史表后重新写入读取到的记录
	static void saveSearchHistory() {
		// Reads every stored row, empties the table, then writes the rows back in the order they
		// were read. An exception stops the loop, so rows after the failing insert are not written
		// back.
		List<String> searchHistory = SearchDao.getSearchHistory();

		SearchDao.clearHistory();

		if (searchHistory != null) {
			try {
				for (String history : searchHistory) {
					ContentValues values = new ContentValues();
					values.put("history", history);
					DbHelper.getInstance();
					DbHelper.getDatabase()
							.insertOrThrow("SearchHistory", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Positions at or past scenes.size() belong to the load-more footer and are ignored; other
	 * taps open the scene by its name and uid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 点击加载更多的尾部布局时不处理
		if (scenes != null && position < scenes.size())
			UiUtils.startMainWebView(scenes.get(position).name,
					scenes.get(position).uid);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Triggers when the last row is visible. Requiring firstVisibleItem != 0 stops it firing
		// when the whole list fits on screen. Example: 20 rows plus the footer make 21; with row
		// 12 first and 9 visible, 12 + 9 = 21 starts a load.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			if (firstVisibleItem != 0 && !loadingMore) {
				// 开始加载
				loadingMore = true;
				// 显示更多view
				loadMoreView.setVisibility(View.VISIBLE);
				// 加载数据
				sceneListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 当前页面已经加载的地点
						final int loadedSize = scenes != null ? scenes.size()
								: 0;
						// 所有场所
						final int allCount = allScenes != null ? allScenes
								.size() : 0;

						// 是否继续加载
						if (loadedSize < allCount && pageIndex + 1 < pageOffsets.length) {
							// 从上次结束完的地方开始加载
							int offset = pageOffsets[++pageIndex];
							// pageOffsets has six entries (0 to 100 in steps of 20), so at most
							// six pages of 20 are shown. Example: 45 results, pageIndex 0, moves
							// to offset 20 and appends 20 to 40; the next load asks for 40 to 60,
							// which is clipped to 44.
							appendScenes(allCount, offset, offset + 20);

							// 取消加载状态
							loadingMore = false;
							loadMoreView.setVisibility(View.INVISIBLE);
						} else {
							// loadingMore stays true here, so further scrolling starts no new
							// loads until a new search resets it in onReceiveLocation.
							loadMoreView.setVisibility(View.INVISIBLE);
							DeviceInfo
									.showToast(getString(R.string.activity_search_scene_no_more_data),
											AppContext.getInstance().context);
						}
					}
				}, 2000);
			}
		}
	}

	// 加载并显示数据，startIndex是开始索引，endIndex是结束索引（不含）
	final void appendScenes(int allSize, int startIndex, int endIndex) {

		// Copies allScenes from startIndex up to endIndex (exclusive) into scenes, stopping at
		// allSize; for allSize 45 and range 40 to 60 it adds indexes 40 to 44.
		for (int i = startIndex; i < endIndex; i++) {
			if (i > (allSize - 1))
				break;

			PoiInfo pInfo = allScenes.get(i);
			scenes.add(pInfo);
		}

		// The first call creates the adapter and adds the load-more footer, initially GONE. Later
		// calls hand the adapter the current list, location and city, including the new list a
		// fresh search creates.
		if (sceneAdapter == null) {
			// 显示列表
			sceneAdapter = new SceneSearchAdapter(scenes, location, city);
			// 添加加载更多布局
			sceneListView.addFooterView(loadMoreView);
			loadMoreView.setVisibility(View.GONE);
			// 设置适配器
			sceneListView.setAdapter(sceneAdapter);
		} else {
			sceneAdapter.update(scenes, location, city);
			sceneAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the latest coordinates and city even when no search is pending, so later sorting and
	 * the adapter use the newest fix.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}

		// 定位信息
		this.location = new LatLng(location.getLatitude(),
				location.getLongitude());
		city = location.getCity();
		
		Context context = AppContext.getInstance().context;

		// 只处理主进程中的定位回调
		if (context == null) {
			return;
		}

		// Finds this process's name by matching its pid against the running processes; the
		// callback continues only when that name equals the package name.
		String processName = "";
		if (context != null) {
			int pid = android.os.Process.myPid();
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : am
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					processName = appProcess.processName;
					break;
				}
			}
		}
		
		String packageName = "";
		if (context != null) {
			packageName = context.getPackageName();
			TextUtils.isEmpty(packageName);
		}
		
		if (!processName.equals(packageName)) {
			return;
		}

		if (searchPending) {
			// 定位当前位置
			double lat = this.location.latitude;
			double lng = this.location.longitude;
			// Both coordinates must be above 1; any other fix clears searchPending and reports a
			// coordinate error instead of searching.
			if (lat > 1 && lng > 1) {

				// 重置分页数据
				loadingMore = false;
				// Clearing searchPending here means a later location update does not repeat the
				// same search.
				searchPending = false;
				pageIndex = 0;

				// 隐藏历史搜索记录
				historyListView.setVisibility(View.GONE);

				final String searchedName = searchInput2.getText().toString()
						.trim();

				// Longitude comes first, e.g. lng 116.4 and lat 39.9 give "116.4,39.9".
				String latlng = new StringBuilder().append(lng).append(",")
						.append(lat).toString();

				if (!TextUtils.isEmpty(searchedName)) {

					final String requestUrl = "http://api.service.example/api/geo/name/app";

					final String requestData = PlaceSearchJson.buildRequest(
							searchedName, latlng);

					HttpClient.post(requestUrl, requestData,
							new SecureRequester.Callback() {

								@Override
								public void onSuccess(String response) {

									// An empty response, or a non-zero errorCode below, only hides
									// the dialog and leaves the current list as it was.
									if (!TextUtils.isEmpty(response)) {

										PlaceSearchJson.PlaceSearchResponse localResponse = PlaceSearchJson
												.parseSearch(response);

										int status = localResponse.errorCode;

										if (status == 0) {

											hideProgress();

											PlaceSearchJson.PlaceList placeList = localResponse.data;

											// A null data block leaves the screen as it was, apart
											// from the dialog already being hidden.
											if (placeList != null) {

												List<PoiInfo> allScenes = placeList.places;

												if (allScenes != null
														&& allScenes.size() > 0) {

													sceneListView
															.setVisibility(View.VISIBLE);

													noResultView
															.setVisibility(View.GONE);

													// Each successful search starts a new scenes list;
													// pageIndex was reset to 0, so the first 20 sorted
													// results are shown.
													scenes = new ArrayList<PoiInfo>();

													int startIndex = pageOffsets[pageIndex];
													int announceArraySize = 20;

													// The local allScenes shadows the field; the sorted
													// copy is what paging reads from later.
													SearchSceneActivity.this.allScenes = sortScenes(allScenes);

													int allCount = SearchSceneActivity.this.allScenes != null ? SearchSceneActivity.this.allScenes
															.size() : 0;

													appendScenes(allCount,
															startIndex,
															startIndex
																	+ announceArraySize);

												} else {
													showNoResult(searchedName);
												}

											}

										} else {
											hideProgress();
										}

									} else {

										hideProgress();
									}
								}

								@Override
								public void onFailure() {

									// Shows the no-result message with the searched term as well
									// as a network error toast.
									showNoResult(searchedName);

									hideProgress();

									DeviceInfo
											.showToast(getString(R.string.activity_search_scene_net_error),
													AppContext.getInstance().context);
								}

							});

				} else {
					hideProgress();
					DeviceInfo.showToast(
							getString(R.string.activity_search_scene_input_scene),
							AppContext.getInstance().context);
				}
			} else {
				searchPending = false;
				hideProgress();
				DeviceInfo.showToast(
						getString(R.string.activity_search_scene_lat_lng_error),
						AppContext.getInstance().context);
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Length is measured on the trimmed text, so leading or trailing spaces neither show the
		// clear button nor count toward the limit.
		String input = s.toString().trim();

		int inputLen = input.length();

		if (inputLen > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);

			// 显示搜索历史
			if (historyListView.getVisibility() != View.VISIBLE) {
				List<String> historyDesc = SearchDao.getSearchHistoryDesc();
				showSearchHistory(historyDesc);

				historyListView.setVisibility(View.VISIBLE);
				sceneListView.setVisibility(View.GONE);
			}

			if (noResultView.getVisibility() == View.VISIBLE) {
				noResultView.setVisibility(View.GONE);
			}
		}

		// Input longer than 12 trimmed characters is cut to the first 12. Example: 15 characters
		// become 12 with the cursor at the end. Setting the text calls this method again, now with
		// 12 characters, so no further cut happens.
		if (inputLen > 12) {

			String restrictedContent = input.substring(0, 12);

			searchInput2.setText(restrictedContent);

			searchInput2.setSelection(12);

			DeviceInfo.showToast(
					getString(R.string.activity_search_scene_key_too_long),
					AppContext.getInstance().context);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// 处理搜索键操作
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is consumed on both key down and key up, so it never reaches the focused view or
		// the base handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

			// 搜索可用场所 (once per press: on the key's release)
			if (event.getAction() == KeyEvent.ACTION_UP) {
				search();
			}

			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
