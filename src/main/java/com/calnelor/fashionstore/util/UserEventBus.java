package com.calnelor.fashionstore.util;

public class UserEventBus{
    private static UserEventBus inst;
    /**
     * Holds only one subscriber; each register call replaces the previous one.
     */
    UserEvent userEvent;

    /**
     * 单例对象实例
     */
    public static UserEventBus getDefault() {
        if(inst == null) {
            synchronized (UserEventBus.class) {
                if(inst == null) {
                    inst = new UserEventBus();
                }
            }
        }
        return inst;
    }

    public void destroy(){
        if (userEvent != null){
            userEvent=null;
        }
    }

    /**
     * 自定义注册
     * @param subscriber 注册对象
     */
    public void register(UserEvent subscriber){
        userEvent =subscriber;
    }

    /**
     * Notifies with false. Does nothing when no subscriber is registered or after destroy.
     */
    public void userLogout(){
        if (userEvent!=null){
            userEvent.userEvent(false);
        }
    }

    public interface UserEvent{
        void userEvent(Boolean isLogin);
    }
}
