package stat.event;

/**
 * 默认的事件，具备事件的所有字段
 */
public class DefaultEvent extends StatEvent {

}
