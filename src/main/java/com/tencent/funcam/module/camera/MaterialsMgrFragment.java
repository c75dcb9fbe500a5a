/*
 * Shows the stored materials in a list that slides in and out from the bottom.
 * MaterialDao.queryAll runs on the IO scheduler, and its result is delivered on the main thread,
 * where it replaces the list and switches between the list and the empty view. After each
 * DbChangedEvent on UiEventBus the query runs again. Views, bus registration and the query
 * subscription start in onViewCreated and end in onDestroyView. A row's delete button clears that
 * material's path and status through the DAO.
 */
package com.tencent.funcam.module.camera;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import rx.Subscription;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.base.ui.BaseFragment;
import com.tencent.base.ui.UiEventBus;
import com.tencent.funcam.common.CommonAdapter;
import com.tencent.funcam.logic.dao.MaterialDao;
import com.tencent.funcam.logic.dao.MaterialMetaData;
import com.tencent.funcam.util.CollectionUtils;
import com.tencent.funcam.util.event.DbChangedEvent;
import com.tencent.huquw.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MaterialsMgrFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * The adapter reads this list directly; it is changed only in the main-thread subscriber of
     * loadMaterials.
     */
    List<MaterialMetaData> materials = new ArrayList<>();
    Subscription subscription;
    MaterialsAdapter adapter;
    Unbinder unbinder;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        // Entering uses bottom_in and leaving uses bottom_out, whatever the transit or nextAnim
        // values.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        }
        return AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_camera_video_mats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);
        adapter = new MaterialsAdapter();
        mRecyclerView.setAdapter(adapter);
        loadMaterials();
        // Registration lets onDBChanged reload the list when materials change. It lasts as long
        // as the view, which a fragment back from the back stack makes again without onCreate.
        UiEventBus.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering and cancelling the query come before unbind, so no bus event or late query
        // result touches views that unbind has set to null.
        UiEventBus.getInstance().unregister(this);
        cancelLoad();
        unbinder.unbind();
    }

    @OnClick
    public void onCloseBtnClick() {
        super.closeFragment();
    }

    @Subscribe
    public void onDBChanged(DbChangedEvent event) {
        loadMaterials();
    }

    void loadMaterials() {
        // Cancelling first keeps only one query alive, so an older result cannot arrive after a
        // newer one.
        cancelLoad();
        subscription = MaterialDao.getInstance().queryAll().subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<MaterialMetaData>>() {
                    @Override
                    public void call(List<MaterialMetaData> metaData) {
                        // The list is cleared before the new rows are added, so each result
                        // replaces the list rather than adding to it.
                        materials.clear();
                        materials.addAll(metaData);
                        adapter.notifyDataSetChanged();
                        // An empty result hides the list and shows the empty view; otherwise the
                        // reverse.
                        if (materials.isEmpty()) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Does nothing when there is no subscription. The reference is cleared only when isUnsubscribed() returns
     * false.
     */
    void cancelLoad() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Holds the thumbnail and delete views from the item_cvm row layout; the layout and this class
     * are both passed to CommonAdapter.
     */
    private static class MaterialViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        View delete;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            delete = itemView.findViewById(R.id.delete);
        }
    }

    private class MaterialsAdapter extends CommonAdapter {

        public MaterialsAdapter() {
            super(R.layout.item_cvm, MaterialViewHolder.class);

        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MaterialViewHolder) holder, position);
        }

        public void bindItem(MaterialViewHolder holder, final int position) {
            // A position outside the list leaves the row unbound instead of throwing.
            if (CollectionUtils.isInvalidIndex(materials, position)) {
                return;
            }
            final MaterialMetaData metaData = materials.get(position);
            holder.image.setImageURI(Uri.parse(metaData.material.thumbUrl));
            // Each bind sets a new listener on the row's delete view, capturing that row's
            // metaData. It resets path to null and status to 0 and saves through the DAO; the row
            // stays in the list until the next load.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    metaData.path = null;
                    metaData.status = 0;
                    MaterialDao.getInstance().update(metaData);
                }
            });

        }

        @Override
        public int getItemCount() {
            return materials.size();
        }

        @Override
        public void onItemClick(int clickPos) {

        }
    }
}
