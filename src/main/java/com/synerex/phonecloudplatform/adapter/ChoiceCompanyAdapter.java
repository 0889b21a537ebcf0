/*
 * Expandable list for picking meeting participants by group. Group titles come from groupData, and
 * the children of group i come from entry i of MyApplication's memberlists, so both lists must
 * stay index-aligned. The chosen members live in the caller's companychecked list, and
 * ChoiceMeegtingActivity.count is moved up or down with every add or remove. A member's icon
 * toggles that member, and a group's icon toggles the whole group; both paths enforce the
 * participant limit, redraw the list and send message 5 to the caller's handler.
 */
package com.synerex.phonecloudplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.ChoiceMeegtingActivity;
import com.synerex.phonecloudplatform.bean.MeetingMember;

import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ChoiceCompanyAdapter extends BaseExpandableListAdapter {

    private List<String> groupData;
    private Context mContext;
    private List<List<MeetingMember>> memberlists;
    private List<MeetingMember> companychecked;
    private Handler handler;

    public ChoiceCompanyAdapter(List<String> groupData, Context mContext, Handler handler,
            List<MeetingMember> companychecked) {
        this.groupData = groupData;
        this.mContext = mContext;
        this.handler = handler;
        memberlists = MyApplication.getInstance().getMemberlists();
        this.companychecked = companychecked;
        // When the first group is "客服组", it and its member list are removed together so the
        // indexes still match; groupData is the caller's own list, so the caller sees the removal
        // too.
        if (groupData.size() > 0 && "客服组".equals(this.groupData.get(0))) {
            this.groupData.remove(0);
            this.memberlists.remove(0);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return memberlists.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ViewHodel hodel;
        if (convertView == null) {
            hodel = new ViewHodel();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_company_list_item, null);
            hodel.name = (TextView) convertView.findViewById(R.id.tv_name);
            hodel.numble = (TextView) convertView.findViewById(R.id.tv_numble);
            hodel.headIcon = (ImageView) convertView.findViewById(R.id.list_img);
            hodel.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
            convertView.setTag(hodel);
        } else {
            hodel = (ViewHodel) convertView.getTag();
        }
        // The member is read fresh for each bind and captured as final, so a recycled row's
        // listener acts on the member it currently shows.
        final MeetingMember member = memberlists.get(groupPosition).get(childPosition);

        // contains and remove rely on MeetingMember.equals to find the member in companychecked.
        if (companychecked.contains(member)) {
            hodel.iv_right.setImageResource(R.drawable.meeting_member_add);
        } else {
            hodel.iv_right.setImageResource(R.drawable.meeting_member_not_add);
        }
        hodel.iv_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (companychecked.contains(member)) {
                    removecompanylist(member);
                    ChoiceMeegtingActivity.count--;
                } else {
                    // A single add is allowed only while count is below 7, so this path can raise
                    // count to at most 7.
                    if (ChoiceMeegtingActivity.count < 7) {
                        addcompanylist(member);
                        ChoiceMeegtingActivity.count++;
                    } else {
                        Toast.makeText(mContext, "会议人数超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                notifyDataSetChanged();
                // Message 5 is sent after every tap, including when the limit toast leaves the
                // selection unchanged.
                handler.sendEmptyMessage(5);
            }
        });

        hodel.name.setText(member.getName());
        hodel.numble.setText(member.getSubext());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return memberlists.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_ex_group_list, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_ex_name);
            holder.mgroupimg = (ImageView) convertView.findViewById(R.id.img_ex);
            holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.tv.setText(getGroup(groupPosition).toString());
        if (isExpanded)
            holder.mgroupimg.setImageResource(R.drawable.call_details_iocn_down);
        else
            holder.mgroupimg.setImageResource(R.drawable.call_details_iocn);

        // The group icon shows as selected only when every member of that group is in
        // companychecked; an empty group counts as fully selected.
        if (companychecked.containsAll(memberlists.get(groupPosition))) {// 如果所有人员都被选中
            holder.iv_right.setImageResource(R.drawable.meeting_member_add);
        } else {
            holder.iv_right.setImageResource(R.drawable.meeting_member_not_add);
        }
        holder.iv_right.setOnClickListener(new OnClickListener() {// 点击监听，选择全部
            @Override
            public void onClick(View arg0) {
                // When all members are selected, the tap deselects the whole group and subtracts
                // the full group size from count.
                if (companychecked.containsAll(memberlists.get(groupPosition))) {// 如果所有人员都被选中
                    companychecked.removeAll(memberlists.get(groupPosition));
                    ChoiceMeegtingActivity.count -= memberlists.get(groupPosition).size();
                } else {
                    // count here is a local tally of this group's already-selected members,
                    // separate from ChoiceMeegtingActivity.count.
                    int count = 0;
                    for (MeetingMember member : memberlists.get(groupPosition)) {
                        if (companychecked.contains(member)) {
                            count++;
                        }
                    }
                    // Allows the group only if count plus the unselected members stays below 8,
                    // e.g. count 5 with 2 still unselected passes (3 > 2, new total 7), while 3
                    // unselected is refused.
                    if ((8 - ChoiceMeegtingActivity.count) > (memberlists.get(groupPosition).size() - count)) {// 判断人数是否超限
                        // Already-selected members are removed before addAll so they are not
                        // listed twice, which is why count grows only by the unselected number.
                        for (MeetingMember member : memberlists.get(groupPosition)) {
                            if (companychecked.contains(member)) {
                                companychecked.remove(member);
                            }
                        }
                        companychecked.addAll(memberlists.get(groupPosition));
                        ChoiceMeegtingActivity.count += (memberlists.get(groupPosition).size() - count);
                    } else {
                        Toast.makeText(mContext, "会议人数超过最大限制！", Toast.LENGTH_SHORT).show();
                    }

                }
                notifyDataSetChanged();
                handler.sendEmptyMessage(5);
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView tv;
        ImageView mgroupimg;
        ImageView iv_right;
    }

    class ViewHodel {
        ImageView headIcon;
        TextView name;
        TextView numble;
        ImageView iv_right;

    }

    /**
     * Returns the same list instance passed to the constructor, reflecting every toggle made so
     * far.
     */
    public List<MeetingMember> getcompanychecked() {
        return this.companychecked;
    }

    private void addcompanylist(MeetingMember info) {
        companychecked.add(info);

    }

    private void removecompanylist(MeetingMember info) {
        companychecked.remove(info);
    }

    /**
     * Only non-null observers are passed on to the base class; a null one is ignored.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
