/*
 * Starts the app on a random port and fetches /home/index to check that the template helpers
 * render request details and widget content. It also checks that the helpers' exec methods answer
 * null when called with the wrong number of arguments.
 */
package cn.mimebex.springboot;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public class HomePageTest {
    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    public void pageShowsHelpers() {
        // The UDID and _ query parameters are expected to be echoed back into the page.
        String page = restTemplate.getForObject("/home/index?UDID=u1&_=42", String.class);
        assertTrue(page, page.contains("<p>module: /home</p>"));
        assertTrue(page, page.contains("<p>controller: /home/index</p>"));
        assertTrue(page, page.contains("<p>UDID: u1</p>"));
        assertTrue(page, page.contains("<p>_: 42</p>"));
        assertTrue(page, page.contains("<div>首页</div>"));
        assertTrue(page, page.contains("张三"));
        // Without _, the page must still show a 13-digit value in its place.
        page = restTemplate.getForObject("/home/index", String.class);
        assertTrue(page, page.matches("(?s).*<p>_: \\d{13}</p>.*"));
    }

    @Test
    public void methodsAnswerNullToWrongArgumentCount() throws Exception {
        // SysConver gets no arguments and HomeWidget gets one; both count as wrong, so each is
        // expected to return null.
        assertNull(new SysConver().exec(Collections.emptyList()));
        assertNull(new HomeWidget().exec(Collections.singletonList("1")));
    }
}
