package mux

type Router struct{}

func NewRouter() *Router { return nil }
func (r *Router) HandleFunc(path string, f any) {}
