/*
 * Builds one list row per CommentBean in dataList and groups the rows into sections by position: a
 * header label at positions 0 and 3, and a "more" button at positions 2 and 5. Each getView call
 * fills a row's texts, visibility and avatar from its bean. It then routes five clickable children
 * to the single listener set through setItemChildClickListener.
 */
package com.lorvitix.us.ui.news.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.lorvitix.us.R
import com.lorvitix.us.model.news.CommentBean
import com.lorvitix.us.utils.extension.getString
import com.lorvitix.us.utils.extension.getStringTemplate
import com.lorvitix.us.utils.extension.loadImage

class NormalAdapter : BaseAdapter() {
    private var mOnItemChildClickListener: OnCommentListItemChildClickListener? = null
    /**
     * Ignores convertView and inflates a new row on every call, so no state from an earlier row
     * carries over.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val commentBean = getItem(position)
        val mView = LayoutInflater.from(parent.context).inflate(R.layout.excellent_comment_item_layout, null)
        with(commentBean){
            // Joins reply names with "、": ["A","B","C"] gives "A、B、C" and one name gives "A". A
            // null list leaves the text empty through IntRange.EMPTY.
            var childCommentNameText = ""
            for(index in replyUserName?.indices ?: IntRange.EMPTY){
                if(index == 0){
                    childCommentNameText = replyUserName!![0]
                }else{
                    childCommentNameText += "、${replyUserName!![index]}"
                }
            }
            mView.findViewById<TextView>(R.id.deleteCommentAction).visibility = if(ifOwn) View.VISIBLE else View.GONE
            mView.findViewById<QMUIConstraintLayout>(R.id.childCommentLayout).visibility = if(replyNum == 0) View.GONE else View.VISIBLE
            // The label is hidden only when there is exactly one name; a null list, an empty list
            // or two or more names keep it visible.
            mView.findViewById<TextView>(R.id.childCommentNameLabel).visibility = if(replyUserName?.size == 1) View.GONE else View.VISIBLE
            mView.findViewById<TextView>(R.id.excellentCommentName).text = nickName
            // createdAt is read as epoch milliseconds and shown as month-day-year.
            mView.findViewById<TextView>(R.id.excellentCommentTime).text = TimeUtils.millis2String(createdAt,"MM-dd-yyyy")
            mView.findViewById<TextView>(R.id.goodCommentNumber).text = like.toString()
            mView.findViewById<TextView>(R.id.excellentCommentContent).text = content
            mView.findViewById<TextView>(R.id.childCommentName).text = childCommentNameText
            mView.findViewById<TextView>(R.id.goToChildComment).text = getStringTemplate(R.string.news_detail_comment_child_number, replyNum.toString())
            mView.findViewById<ImageView>(R.id.goodCommentAction).isSelected = ifLike
            mView.findViewById<ImageView>(R.id.excellentCommentIcon).loadImage(path = headImgUrl, placeholder = R.mipmap.default_avatar)
            val headerLayout = mView.findViewById<View>(R.id.headerLayout)
            val moreCommentAction = mView.findViewById<QMUIRoundButton>(R.id.moreCommentAction)
            val commentTypeLabel = mView.findViewById<TextView>(R.id.commentTypeLabel)
            // Sections depend on fixed positions and the list size. With 6 items, 0 gets the
            // excellent header, 2 the more-excellent button, 3 the latest header and 5 the
            // more-latest button. With 3 items, 0 gets the latest header and 2 the more-latest
            // button.
            when(position){
                0 -> {
                    headerLayout.visibility = View.VISIBLE
                    moreCommentAction.visibility = View.GONE
                    // More than 3 items means the first block is the excellent section; otherwise
                    // the whole list is treated as latest comments.
                    if(dataList!!.size>3){
                        commentTypeLabel.text = getString(R.string.news_detail_excellent_comment)
                    }else{
                        commentTypeLabel.text = getString(R.string.news_detail_last_comment)
                    }
                }
                3 -> {
                    headerLayout.visibility = View.VISIBLE
                    moreCommentAction.visibility = View.GONE
                    commentTypeLabel.text = getString(R.string.news_detail_last_comment)

                }
                2 -> {
                    if(dataList!!.size>3){
                        headerLayout.visibility = View.GONE
                        moreCommentAction.visibility = View.VISIBLE
                        moreCommentAction.text = getString(R.string.news_detail_more_excellent_comment)
                    }else{
                        headerLayout.visibility = View.GONE
                        moreCommentAction.visibility = View.VISIBLE
                        moreCommentAction.text = getString(R.string.news_detail_more_last_comment)
                    }
                }
                5 -> {
                    headerLayout.visibility = View.GONE
                    moreCommentAction.visibility = View.VISIBLE
                    moreCommentAction.text = getString(R.string.news_detail_more_last_comment)
                }
                else -> {
                    headerLayout.visibility = View.GONE
                    moreCommentAction.visibility = View.GONE
                }
            }

            //查看子评论
            mView.findViewById<TextView>(R.id.goToChildComment).setOnClickListener {
                mOnItemChildClickListener?.onItemChildClick(this@NormalAdapter, it, position)
            }
            //点赞
            mView.findViewById<ImageView>(R.id.goodCommentAction).setOnClickListener {
                mOnItemChildClickListener?.onItemChildClick(this@NormalAdapter, it, position)
            }
            //删除评论
            mView.findViewById<TextView>(R.id.deleteCommentAction).setOnClickListener {
                mOnItemChildClickListener?.onItemChildClick(this@NormalAdapter, it, position)
            }
            //发表评论
            mView.findViewById<TextView>(R.id.replyCommentAction).setOnClickListener {
                mOnItemChildClickListener?.onItemChildClick(this@NormalAdapter, it, position)
            }
            //更多评论
            mView.findViewById<QMUIRoundButton>(R.id.moreCommentAction).setOnClickListener {
                mOnItemChildClickListener?.onItemChildClick(this@NormalAdapter, it, position)
            }
        }
        return mView
    }

    /**
     * Each handler reads the field when clicked, so setting or clearing it also affects rows
     * already shown; null makes every click do nothing.
     */
    fun setItemChildClickListener(listener: OnCommentListItemChildClickListener?) {
        mOnItemChildClickListener = listener
    }

    /**
     * dataList must be set and position must be below getCount, or the !! or the index access
     * throws.
     */
    override fun getItem(position: Int): CommentBean {
        return dataList!![position]
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A null list counts as empty, so the list shows no rows.
     */
    override fun getCount(): Int {
        return dataList?.size ?: 0
    }

    /**
     * Changing or reassigning this list redraws nothing by itself; the owner must call
     * notifyDataSetChanged afterwards.
     */
    var dataList : MutableList<CommentBean>? = null

}
