/*
 * Checks the two personal lists: the questions of user 1, which open their detail, and the answers
 * of member 101 shown with the question each belongs to.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;

import java.util.Map;

public class MyListsTest extends AppTestBase {

	@Test
	public void myQuestionsOpenTheirDetail() {
		logIn("1");
		MyAnsList mine = start(MyAnsList.class);
		LoadListView lv = mine.findViewById(R.id.anslistview);
		await(() -> lv.getCount() == 5); // questions 4, 3, 2, 1 and the footer
		// Position 1 is question 3, and clicking it passes its title to the question screen.
		assertEquals("3", ((Map<?, ?>) lv.getItemAtPosition(1)).get("id"));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("血压偏高需要吃药吗", awaitStarted(QuesList.class).getStringExtra("title"));
	}

	@Test
	public void myAnswersShowWithTheirQuestion() {
		logIn("101");
		SelfMyAnsList mine = start(SelfMyAnsList.class);
		LoadListView lv = mine.findViewById(R.id.anslistview);
		// Requiring at least two child views makes sure rows are laid out before getChildAt is
		// used.
		await(() -> lv.getCount() == 3 && lv.getChildCount() >= 2); // answers 4 and 1
		assertEquals("血压偏高需要吃药吗",
				((TextView) lv.getChildAt(0).findViewById(R.id.tv_quesinfo_title)).getText().toString());
		assertEquals("建议在医生指导下服用降压药。",
				((TextView) lv.getChildAt(0).findViewById(R.id.tv_quesinfo_content2)).getText().toString());
		assertEquals("注意休息，必要时做头颅CT。",
				((TextView) lv.getChildAt(1).findViewById(R.id.tv_quesinfo_content2)).getText().toString());
	}
}
