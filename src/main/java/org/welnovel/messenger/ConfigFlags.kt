/*
 * Gives cached access to two boolean flags kept in AppConfig; the enable methods write true to
 * AppConfig only, and the next check reads it from there.
 */
package org.welnovel.messenger

import org.welnovel.messenger.config.AppConfig

/**
 * 配置标志管理类
 * 使用布尔标志位管理各种配置选项
 */
object ConfigFlags {
    
    /**
     * 第一个标志位，缓存AppConfig中的值
     */
    private var firstFlag: Boolean = false
    
    /**
     * 第二个标志位，缓存AppConfig中的值
     */
    private var secondFlag: Boolean = false
    
    /**
     * 检查第一个标志位是否启用
     */
    fun isFirstFlag(): Boolean {
        // Only true is cached: while the field is false, every call rereads AppConfig, and once it
        // is true AppConfig is never read again, so a later false there is not seen.
        if (!firstFlag) {
            firstFlag = AppConfig.getFirstFlag()
        }
        return firstFlag
    }
    
    /**
     * 检查第二个标志位是否启用  
     */
    fun isSecondFlag(): Boolean {
        if (!secondFlag) {
            secondFlag = AppConfig.getSecondFlag()
        }
        return secondFlag
    }
    
    /**
     * 启用第一个标志位
     */
    fun enableFirstFlag() {
        AppConfig.setFirstFlag(true)
    }
    
    /**
     * 启用第二个标志位
     */
    fun enableSecondFlag() {
        AppConfig.setSecondFlag(true)
    }
    
}
