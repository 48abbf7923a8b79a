/*
 * Gson target for the game config; the field names match the JSON keys exactly, and speak_task_num
 * is read through the nested bean's getter.
 */
package com.qm.gangsdk.core.inner.common.config;

/**
 * 描述：游戏配置，JSON 形如 {"gameconfig":{"speak_task_num":N}}
 */
public class XLGameConfigEntity {
    private GameconfigBean gameconfig;

    public GameconfigBean getGameconfig() {
        return gameconfig;
    }

    public static class GameconfigBean {
        private int speak_task_num;

        public int getSpeak_task_num() {
            return speak_task_num;
        }
    }
}
