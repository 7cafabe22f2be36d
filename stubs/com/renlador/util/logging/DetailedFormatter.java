// Stand-in: replaces the maker's com.renlador.util.logging.DetailedFormatter, which no registry serves.
package com.renlador.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Writes one line per record: time, level, thread, logger, source and the localized message,
 * followed by the stack trace of the thrown exception, if any.
 */
public class DetailedFormatter extends Formatter
{
	/** Creates a formatter for the given handler; the line format does not depend on it. */
	public DetailedFormatter(Handler handler)
	{
	}

	@Override
	public String format(LogRecord record)
	{
		final StringWriter result = new StringWriter();
		final PrintWriter out = new PrintWriter(result);
		out.printf("%1$tF %1$tT.%1$tL %2$s [%3$d] %4$s %5$s.%6$s: %7$s%n",
				record.getMillis(), record.getLevel().getName(), record.getLongThreadID(),
				record.getLoggerName(), record.getSourceClassName(), record.getSourceMethodName(),
				formatMessage(record));
		if (null != record.getThrown())
			record.getThrown().printStackTrace(out);
		out.flush();
		return result.toString();
	}
}
