package app.config;

/** 配置变化监听器 */
public interface ChangeListener {
}
