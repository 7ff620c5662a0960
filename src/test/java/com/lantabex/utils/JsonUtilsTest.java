/*
 * Exercises JsonUtils in both directions: beans, lists and maps to JSON text, and JSON or XML text
 * back into beans, lists and maps of a given class. Text that is not JSON gives toMap an empty map
 * rather than an exception, and a JSON object passed to toList gives an empty list.
 */
package com.lantabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest {

    /**
     * Public, with a public no-argument constructor and setters, so the JSON readers below can
     * create it and fill it by property name.
     */
    public static class Person {
        private String name;
        private int age;

        public Person() {
        }

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getAge() { return age; }
        public void setAge(int age) { this.age = age; }
    }

    @Test
    public void beansListsAndMapsGoToJsonAndBack() {
        // Properties come out in alphabetical order, age before name, whatever order the fields
        // are declared in.
        assertEquals("{\"age\":3,\"name\":\"ann\"}", JsonUtils.toJSONString(new Person("ann", 3)));
        assertEquals("[{\"age\":4,\"name\":\"bob\"}]", JsonUtils.toJSONString(Arrays.asList(new Person("bob", 4))));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("k", 1);
        assertEquals("{\"k\":1}", JsonUtils.toJSONString(map));

        Person person = (Person) JsonUtils.toBean("{\"name\":\"ann\",\"age\":3}", Person.class);
        assertEquals("ann", person.getName());
        assertEquals(3, person.getAge());

        List list = JsonUtils.toList("[{\"name\":\"bob\",\"age\":4}]", Person.class);
        assertEquals(4, ((Person) list.get(0)).getAge());
        // A JSON object where an array is expected gives an empty list, not a one-element list.
        assertEquals(Collections.emptyList(), JsonUtils.toList("{\"name\":\"bob\"}", Person.class));
    }

    @Test
    public void toMapConvertsNestedValuesAndRejectsNonJson() {
        String json = "{\"p\":{\"name\":\"ann\",\"age\":3},\"all\":[{\"name\":\"bob\",\"age\":4}],\"n\":7}";
        // The class map names p, so p comes back as a Person.
        Map byKey = JsonUtils.toMap(json, Collections.<String, Class>singletonMap("p", Person.class));
        assertEquals("ann", ((Person) byKey.get("p")).getName());

        // Without a class, n comes back as the number 7.
        Map dyna = JsonUtils.toMap(json);
        assertEquals(7, dyna.get("n"));

        // With a single class, every nested object becomes a Person, including those inside the
        // all array, while the plain number n stays 7.
        Map typed = JsonUtils.toMap(json, Person.class);
        assertEquals(3, ((Person) typed.get("p")).getAge());
        assertEquals("bob", ((Person) ((List) typed.get("all")).get(0)).getName());
        assertEquals(7, typed.get("n"));

        // Each of the three toMap forms turns unparseable text into an empty map instead of
        // throwing.
        assertTrue(JsonUtils.toMap("not json").isEmpty());
        assertTrue(JsonUtils.toMap("not json", Person.class).isEmpty());
        assertTrue(JsonUtils.toMap("not json", new HashMap<String, Class>()).isEmpty());
    }

    @Test
    public void xmlBecomesBeansOfTheGivenClass() {
        // The root element's child elements become the bean's name and age properties.
        Person person = (Person) JsonUtils.xmlToBean("<o><name>ann</name><age type=\"number\">3</age></o>", Person.class);
        assertEquals("ann", person.getName());
        assertEquals(3, person.getAge());

        // The class attributes mark the outer element as an array and each child as one object,
        // and each child becomes a Person.
        List list = JsonUtils.xmlToList("<a class=\"array\"><e class=\"object\"><name>bob</name><age type=\"number\">4</age></e></a>", Person.class);
        assertEquals("bob", ((Person) list.get(0)).getName());
    }
}
