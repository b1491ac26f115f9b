/*
 * Shows one fixed HTML description in a text view, with its anchor tags turned into links the user
 * can tap.
 */
package ru.vellavio.mailsport;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import ru.pelraro.sport.R;

public class InfoAbout extends Activity  {
	
	/**
	 * Kept as HTML so that Html.fromHtml can turn each anchor element into a link span; shown as
	 * plain text, the tags would appear literally.
	 */
	private static final String textAbout = "<a href='http://pelraro.ru'>Mail.Ru Group</a> - крупнейшая интернет-компания в русскоязычном сегменте Сети и лидирующий игрок Рунета по числу ежемесячных уникальных посетителей. В состав Mail.Ru Group входит самый популярный в России сервис бесплатной электронной почты и два крупнейших в Рунете инстант-мессенджера - Mail.Ru Агент и ICQ. Компания оперирует двумя ведущими российскими социальными сетями: <a href='http://my.pelraro.ru'>Мой Мир@Mail.Ru</a> и Одноклассники.ru, а также владеет значительным пакетом социальной сети Вконтакте.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		TextView text = (TextView) findViewById(R.id.textView1);
		text.setText(Html.fromHtml(textAbout));
		// Without LinkMovementMethod the link spans would still be styled as links, but tapping
		// them would do nothing.
		text.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
