package com.dalranix.blocklist.common.data;

import java.io.Serializable;
import java.util.List;

/**
 * greenDAO entity; todoList, currentTheme and itemType are not stored.
 */
public class Category implements Serializable {
    private Long id;
    private Long createdTime;
    private Long modifiedTime;
    private String name;

    private List<Todo> todoList;
    private int currentTheme;
    /** 0 a category, 1 the "add category" cell */
    private int itemType;

    public Category(Long id, Long createdTime, Long modifiedTime, String name) {
        this.id = id;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.name = name;
    }

    public Category() {
    }

    /**
     * Every stored field stays null here, so toString on this item returns null and CategoryDao's
     * hasKey is false for it.
     */
    public static Category generateAddItem() {
        Category category = new Category();
        category.itemType = 1;
        return category;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getCreatedTime() { return createdTime; }
    public void setCreatedTime(Long createdTime) { this.createdTime = createdTime; }
    public Long getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(Long modifiedTime) { this.modifiedTime = modifiedTime; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<Todo> getTodoList() { return todoList; }
    public void setTodoList(List<Todo> todoList) { this.todoList = todoList; }
    public int getCurrentTheme() { return currentTheme; }
    public void setCurrentTheme(int currentTheme) { this.currentTheme = currentTheme; }
    public int getItemType() { return itemType; }

    @Override
    public String toString() {
        return name;
    }
}
