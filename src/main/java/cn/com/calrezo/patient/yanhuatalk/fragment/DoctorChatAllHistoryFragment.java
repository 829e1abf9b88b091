package cn.com.calrezo.patient.yanhuatalk.fragment;

import cn.com.calrezo.patient.yanhuatalk.activity.ChatAllHistoryFragment;

/**
 * 医生好友页的“聊天记录”页：即聊天记录页（refresh() 由标签切换调用）。
 */
public class DoctorChatAllHistoryFragment extends ChatAllHistoryFragment {
}
