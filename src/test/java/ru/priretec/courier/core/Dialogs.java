package ru.priretec.courier.core;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Ответы на окна программы из другого потока: окна ищутся в дереве Swing (Window.getWindows()).
 */
public class Dialogs {

	private static final long WAIT = 20000;

	public interface Action {
		void run() throws Exception;
	}

	/**
	 * Отвечает на окна в другом потоке; если ответ не удался, закрывает показанные окна, чтобы
	 * вызов, который ждет окна, вернулся.
	 */
	public static CompletableFuture<Void> answer(Action answer) {
		return CompletableFuture.runAsync(() -> {
			try {
				answer.run();
			} catch (Throwable t) {
				t.printStackTrace();
				closeAll();
				throw new CompletionException(t);
			}
		});
	}

	/**
	 * Выполняет вызов в другом потоке и возвращает его итог; если вызов не вернулся за 60 с
	 * (ждет окна, на которое никто не ответит), окна закрываются, и тест падает с их заголовками.
	 * Ответ, который не дождался окна за 20 с, закрывает окна раньше и печатает свою ошибку.
	 */
	public static <T> T returns(Callable<T> call) throws Exception {
		CompletableFuture<T> run = CompletableFuture.supplyAsync(() -> {
			try {
				return call.call();
			} catch (Exception e) {
				throw new CompletionException(e);
			}
		});
		try {
			return run.get(3 * WAIT, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			StringBuilder shown = new StringBuilder();
			for (Window w : Window.getWindows())
				if (w.isShowing())
					shown.append(" \"").append(w instanceof Dialog ? ((Dialog) w).getTitle() : w.getName()).append('"');
			closeAll();
			throw new AssertionError("Вызов ждет окна:" + shown);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/**
	 * Показанное окно типа type, для которого test верно (ждет до 20 с). Окно видно раньше, чем
	 * показ отправит в очередь Swing событие COMPONENT_SHOWN (JOptionPane сбрасывает по нему
	 * выбранный ответ); показ делает это под блокировкой дерева окон, поэтому окно возвращается
	 * после нее: ответ на него встает в очередь после этого события.
	 */
	public static <T extends Window> T await(Class<T> type, Predicate<T> test) throws Exception {
		for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
					synchronized (w.getTreeLock()) {
						return type.cast(w);
					}
		throw new AssertionError("Нет окна " + type.getSimpleName());
	}

	/** Показанное сообщение (JOptionPane), текст которого содержит text. */
	public static JDialog awaitMessage(String text) throws Exception {
		try {
			return await(JDialog.class, d -> find(d, JOptionPane.class).stream().anyMatch(p -> String.valueOf(p.getMessage()).contains(text)));
		} catch (AssertionError e) {
			throw new AssertionError("Нет сообщения \"" + text + "\"");
		}
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	public static JButton button(Window w, String text) {
		return find(w, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
				.orElseThrow(() -> new AssertionError("Нет кнопки " + text));
	}

	/** Нажимает кнопку окна с этим текстом. */
	public static void press(Window w, String text) throws Exception {
		onEdt(button(w, text)::doClick);
	}

	/** Выполняет действие в потоке Swing (ждет до 20 с). */
	public static void onEdt(Runnable action) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(action, null);
		SwingUtilities.invokeLater(task);
		task.get(WAIT, TimeUnit.MILLISECONDS);
	}

	private static void closeAll() {
		for (Window w : Window.getWindows())
			if (w.isShowing())
				SwingUtilities.invokeLater(w::dispose);
	}
}
