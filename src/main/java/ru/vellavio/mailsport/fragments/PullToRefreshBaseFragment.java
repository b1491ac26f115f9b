package ru.vellavio.mailsport.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ru.vellavio.mailsport.beans.Rubric;
import ru.vellavio.mailsport.managers.NetworkReachableChecker;
import ru.vellavio.mailsport.managers.RefreshLoadHelper;
import ru.vellavio.mailsport.managers.UpdateManager;
import ru.pelraro.sport.R;

/**
 * 
 * Фрагмент страницы новостей. Объединяет в себе список и его обновление через PullToRefreshList
 *
 */
public abstract class PullToRefreshBaseFragment extends Fragment implements AbsListView.OnScrollListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener, RefreshLoadHelper.OnRefreshLoadListener
{
	public static final String PARENT_RUBRIC = "parentRubric";

	// Идентификаторы
	private static final String SAVED_POSITION = "savedPosition";
	private static final String SAVED_Y = "savedY";

	// Константы состояния футера
	private static final AbsListView.LayoutParams footerParamsShow = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private static final AbsListView.LayoutParams footerParamsHide = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

	// Рубрика, для которой грузим новости
	private Rubric parentRubric;

	// Флаг обновления ленты через 30 секунд
	private boolean updateIn30sec = false;

	// Сохранённое состояние владельца фрагмента
	private Bundle savedState;

	private PullToRefreshListView pullRefreshList;
	private ListView refreshableView;

	// Показывать ли футер
	private boolean showFooter = true;
	// Спиннер в футере
	private ImageView spinner;
	// И его виджет
	private View footer;
	// Виден ли последний элемент в ленте
	private boolean lastItemVisible = true;

	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;

	/**
	 * Picks the layout in onCreateView, so it must be set before the view is created.
	 */
	private boolean mFlag = false;

	private int mode;

	// Слушатель события когда первый элемент списка становится видимым.
	private OnFirstItemVisibleListener onFirstItemVisibleListener;

	protected Rubric getParentRubric()
	{
		return parentRubric;
	}

	protected void setParentRubric(Rubric rubric)
	{
		this.parentRubric = rubric;
	}

	protected Bundle getSavedState()
	{
		return savedState;
	}

	protected void showFooter(boolean show)
	{
		this.showFooter = show;
	}

	protected int getMode()
	{
		return mode;
	}

	public void setCommentsFlag(boolean flag)
	{
		mFlag = flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();

		// Without arguments, parentRubric, savedState and mode keep their defaults.
		if (b == null)
			return;

		if (b.containsKey(PARENT_RUBRIC))
			setParentRubric((Rubric) b.getSerializable(PARENT_RUBRIC));

		// mode is read only together with savedState. Without the "savedState" key, mode stays 0
		// and position save/restore is disabled.
		if (b.containsKey("savedState"))
		{
			this.savedState = b.getBundle("savedState");
			this.mode = b.getInt("mode");
		}

	}

	/**
	 * Сохраняет в Bundle savedState своего владельца, индекс первого отображаемого элемента и
	 * отступ от его верха, основываясь на которых можно впоследствии восстановить позицию открытия
	 * списка
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Position goes into the owner's bundle, not outState. Keys carry getPrefix(), so several
		// fragments can share one bundle; prefix "20" gives "20savedPosition".
		if (savedState != null && refreshableView != null)
		{
			int index = refreshableView.getFirstVisiblePosition();
			View v = refreshableView.getChildAt(0);
			// The first child's top is negative when it is partly scrolled off.
			// setSelectionFromTop later restores that exact pixel offset.
			int top = (v == null) ? 0 : v.getTop();

			savedState.putInt(getPrefix() + SAVED_POSITION, index);
			savedState.putInt(getPrefix() + SAVED_Y, top);

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;

		// открываем по разному, в зависимости от того, лежит снаружи индикатор комментов или нет.
		if (mFlag)
			view = inflater.inflate(R.layout.article_comments, container, false);
		else
			view = inflater.inflate(R.layout.rubric_base_content, container, false);

		// "Оборачиваем" LsitView для подгрузки по PullToRefresh
		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		// В надписи "Обновлеть" указываются значения даты и времени последнего обновления в
		// рубрике
		setLastUpdateTime();

		// Получаем отрендеренный LsitView
		refreshableView = pullRefreshList.getRefreshableView();

		// Listeners set before the view existed were stored in fields and are applied here. The
		// setters also apply them directly, so the call order does not matter.
		refreshableView.setOnItemClickListener(onItemClickListener);

		refreshableView.setOnItemLongClickListener(onItemLongClickListener);

		// Обработчик обновления списка
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Delegates to this fragment's onRefresh, so subclasses override one method for
				// pulls, timer updates and search actions alike.
				PullToRefreshBaseFragment.this.onRefresh();
			}
		});

		// Устанавливаем на листвью футер с отображаемой по умолчанию строкой "Загрузка"
		footer = inflater.inflate(R.layout.autoload_item, null);
		// showFooter(boolean) only matters before onCreateView; the footer is attached, or not,
		// once here. Later load events just toggle its visibility.
		if (showFooter)
		{
			spinner = (ImageView) footer.findViewById(R.id.spinner);
			spinner.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.spinner_rotate));
			// The footer is attached before subclasses call setAdapter. On older Android ListView
			// accepts footers only before an adapter is set.
			refreshableView.addFooterView(footer);
		}

		// Слушатель прокрутки списка
		pullRefreshList.setOnScrollListener(this);

		// Если нет соединения с сетью выводим специально для такого случая заглушку
		if (!NetworkReachableChecker.INSTANCE.isReachable())
			pullRefreshList.setEmptyView(view.findViewById(R.id.no_connect));

		return view;
	}

	/**
	 * Возвращает список новостей
	 */
	public ListView getListView()
	{
		return refreshableView;
	}

	/**
	 * Определяет что последний элемент отображается и запускает подгрузку
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Fires one item before the true end, e.g. first=10, visible=9, total=20 gives 20 >= 20.
		// The footer counts in total. An empty list (0+0+1 >= 0) also fires. It repeats on every
		// scroll callback near the end, so onLastItemVisible must guard against reloading.
		if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount)
		{
			lastItemVisible = true;
			onLastItemVisible();
		} else
			lastItemVisible = false;

		// Called on every scroll callback while item 0 is visible, not only when it first appears.
		if (onFirstItemVisibleListener != null)
			if (firstVisibleItem == 0)
				onFirstItemVisibleListener.onFirstItemVisible();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/** Показывает футер */
	private void showFooter()
	{
		if (footer != null)
			footer.setVisibility(View.VISIBLE);
	}

	/** Прячет футер */
	private void hideFooter()
	{
		if (footer != null)
			footer.setVisibility(View.GONE);
	}

	/**
	 * Восстанавливает позицию открытия новостей
	 */
	protected void restoreListViewPosition()
	{
		// If nothing was saved, both values default to 0, which opens the list at the top.
		if (savedState != null && refreshableView != null)
			refreshableView.setSelectionFromTop(savedState.getInt(getPrefix() + SAVED_POSITION, 0), savedState.getInt(getPrefix() + SAVED_Y, 0));
	}

	/**
	 * Отображает список с самого верха
	 */
	protected void setListViewToStartPosition()
	{
		if (refreshableView != null)
			refreshableView.setSelectionFromTop(0, 0);
	}

	@Override
	public void onNewsLoad(boolean start, int resultCode)
	{
		if (start)
			showFooter();
		else
			hideFooter();
	}

	@Override
	public void onNewsRefresh(boolean start, int resultCode)
	{
		if (start)
		{
			// The update time is stored under getPrefix() when the refresh starts, not when it
			// completes.
			UpdateManager.INSTANCE.setUpdateTime(getPrefix());
			setLastUpdateTime();
			pullRefreshList.setRefreshing(true);
		}
		else
			pullRefreshList.onRefreshComplete();
	}

	protected boolean isLastItemVisible()
	{
		return lastItemVisible;
	}

	/**
	 * Возвращает префикс ключей, под которыми сохраняются состояние списка и время обновления
	 */
	public abstract String getPrefix();

	/**
	 * Завершает анимацию обновления списка
	 */
	protected void cancelRefresh()
	{
		// Requires onCreateView to have run; pullRefreshList is null before that.
		pullRefreshList.onRefreshComplete();
	}

	/**
	 * Устанавливает адаптер списку
	 */
	protected void setAdapter(ListAdapter adapter)
	{
		// Does nothing before onCreateView, so subclasses must call it after the view exists.
		if (pullRefreshList != null)
		{
			ListView actualListView = pullRefreshList.getRefreshableView();

			actualListView.setAdapter(adapter);
		}
	}

	/**
	 * Устанавливает слушатель клика по элементу списка, делая это правильно в зависимости от положения
	 * метода относительно вызова установки адаптера листвью
	 * 
	 * @param listener
	 */
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		if (refreshableView != null)
			refreshableView.setOnItemClickListener(listener);
		onItemClickListener = listener;
	}

	/**
	 * Устанавливает слушатель долгого нажатия клика по элементу списка, делая это правильно в
	 * зависимости от положения метода относительно вызова установки адаптера листвью
	 * 
	 * @param listener
	 */
	protected void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
	{
		if (refreshableView != null)
			refreshableView.setOnItemLongClickListener(listener);
		onItemLongClickListener = listener;
	}

	/**
	 * Обновляет ленту, если виден первый элемент списка и есть соединение с сетью
	 */
	public void timerUpdate()
	{
		// An automatic refresh runs only when the list is at the top and the network is reachable.
		if (pullRefreshList != null)
			if (pullRefreshList.isFirstItemVisible())
				if (NetworkReachableChecker.INSTANCE.isReachable())
					onRefresh();
	}

	public boolean isFirstItemVisible()
	{
		return pullRefreshList != null ? pullRefreshList.isFirstItemVisible() : false;
	}

	public void setLastUpdateTime()
	{
		if (pullRefreshList != null)
			pullRefreshList.setUpdateTime(UpdateManager.INSTANCE.getUpdateTime(this.getPrefix()));
	}

	/**
	 * Установка слушатель события когда первый элемент списка становится видимым пользователю.
	 * 
	 * @param listener
	 */
	public void setOnFirstItemVisibleListener(OnFirstItemVisibleListener listener)
	{
		this.onFirstItemVisibleListener = listener;
	}

	/**
	 * Слушатель событий видимости первого элемента списка
	 * 
	 */
	public interface OnFirstItemVisibleListener
	{
		/**
		 * Вызывается когда первый элемент списка становится видимым пользователю
		 */
		public void onFirstItemVisible();
	}

	/**
	 * Возвращает было ли запущено задание на обновление ленты через 30 секунд
	 */
	public boolean isUpdateIn30sec()
	{
		return updateIn30sec;
	}

	/**
	 * Принудительно выставляет запущено ли задание на обновление ленты через 30 секунд
	 */
	public void setUpdateIn30sec(boolean updateIn30sec)
	{
		// Only stored here; this class itself never acts on the flag.
		this.updateIn30sec = updateIn30sec;
	}

}
